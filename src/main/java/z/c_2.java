/*
 * Records bind arguments for a query and replays them onto another statement, reusing instances
 * from a shared pool keyed by argument capacity. e takes a pooled instance or creates one, and the
 * bind methods store a type code and value for each one-based index. d copies them onto the target
 * statement, and h returns the instance to the pool.
 */
package z;

import c0.d_2;
import c0.e_2;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A pooled query that records its bind arguments and applies them to a program later.
 * This class does not check if the bind arguments count matches the count required by the query.
 */
public class c_2 implements e_2, d_2 {
    private static final int DESIRED_POOL_SIZE = 10;
    private static final int POOL_LIMIT = 15;
    /**
     * Shared across threads; each access in this class happens inside a synchronized block on this
     * map.
     */
    static final TreeMap<Integer, c_2> u = new TreeMap<>();

    private volatile String m;
    final long[] n;
    final double [] o;
    final String[] p;
    final byte[][] q;

    private final int[] r;
    final int s;

    // number of arguments in the query, might be less than the capacity of arrays.
    int t;


    private c_2(int initialArgsCount){
        s = initialArgsCount;
        // Each array has one extra slot because bind indexes start at 1, so slot 0 stays unused.
        r = new int[initialArgsCount + 1];
        n = new long[initialArgsCount + 1];
        o = new double[initialArgsCount + 1];
        p = new String[initialArgsCount + 1];
        q = new byte[initialArgsCount + 1][];
    }

    public static c_2 e(String query, int argCount){
        synchronized (u){
            // Takes the smallest pooled capacity not below argCount; with capacities 3 and 8
            // pooled, a request for 5 removes and reuses the 8 and sets t to 5.
            final Map.Entry<Integer, c_2> entry = u.ceilingEntry(argCount);
            if(entry != null){
                u.remove(entry.getKey());
                final c_2 sqlQuery = entry.getValue();
                sqlQuery.f(query, argCount);
                return sqlQuery;
            }
        }
        final c_2 query1 = new c_2(argCount);
        query1.f(query, argCount);
        return query1;
    }

    private static void g(){
        // Once the pool passes 15 entries, it is cut to 10 by dropping the largest capacities
        // first, so 16 entries lose 6.
        if(u.size() > POOL_LIMIT){
            int diff = u.size() - DESIRED_POOL_SIZE;

            Iterator<Integer> iterator = u.descendingKeySet().iterator();
            while(diff-- > 0){
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void E0(int i) {
        r[i] = 1;
    }

    @Override
    public void J(int i, String value) {
        r[i] = 4;
        p[i] = value;
    }

    @Override
    public void T(int i, double value) {
        r[i] = 3;
        o[i] = value;
    }

    @Override
    public String a() {
        return m;
    }

    @Override
    public void close() {
        // ignore
    }

    @Override
    public void d(d_2 statement) {
        for (int index = 1; index <= t; index++) {
            final int type = r[index];
            // Codes 1 to 5 mean null, long, double, String and byte array; a slot whose code is
            // still 0 binds nothing.
            switch (type) {
                case 1:
                    statement.E0(index);
                    break;
                case 2:
                    statement.g0(index, n[index]);
                    break;
                case 3:
                    statement.T(index, o[index]);
                    break;
                case 4:
                    statement.J(index, p[index]);
                    break;
                case 5:
                    statement.o0(index, q[index]);
                    break;
            }
        }
    }

    void f(String query, int argCount){
        this.m = query;
        this.t = argCount;
    }

    @Override
    public void g0(int i, long value) {
       r[i] = 2;
       n[i] = value;
    }

    public void h(){
        synchronized (u){
            // Keyed by capacity s, so returning an instance replaces any pooled one with the same
            // capacity.
            u.put(s, this);
            g();
        }
    }

    @Override
    public void o0(int i, byte[] value) {
        r[i] = 5;
        q[i] = value;
    }
}
