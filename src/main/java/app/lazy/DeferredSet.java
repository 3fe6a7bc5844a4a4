package app.lazy;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import s5.b_2;

// Set of values taken from a set of providers, resolved on first access.
class DeferredSet<T> implements b_2<Set<T>> {

    //Resolved Set<T>.
    private volatile Set<T> resolved = null;
    /**
     * Providers waiting to be resolved; concurrent so addSource and the constructor can add while
     * another thread iterates. Set to null once resolved.
     */
    private volatile Set<b_2<T>> pending =
            Collections.newSetFromMap(new ConcurrentHashMap<b_2<T>, Boolean>());

    static DeferredSet<?> wrap(Collection<b_2<?>> pendings) {
        return new DeferredSet((Set) pendings);
    }

    /**
     * Creates a set that holds the given providers until it is first requested.
     */
    DeferredSet(Collection<b_2<T>> sources) {
        pending.addAll(sources);
    }

    /**
     * Runs only under the lock, right after resolved is created; afterwards pending is null and
     * all later sources go straight into resolved.
     */
    private synchronized void resolvePending() {
        for (b_2<T> p : pending) {
            resolved.add(p.get());
        }
        pending = null;
    }

    /**
     * Synchronized so a source cannot land in pending after resolvePending has drained it and then
     * be lost.
     */
    synchronized void addSource(b_2<T> source) {
        if (resolved == null)
            pending.add(source);
        else
            resolved.add(source.get());
    }

    // Resolves the pending providers on the first call; always returns a non-null set
    @Override
    public Set<T> get() {
        // Double-checked: resolved is volatile, and the second check under the lock makes the
        // providers resolve only once.
        if (resolved == null) {
            synchronized (this) {
                if (resolved == null) {
                    resolved = Collections.newSetFromMap(
                            new ConcurrentHashMap<T, Boolean>()
                    );
                    resolvePending();
                }
            }
        }
        //Unmodifiable view is returned.
        return Collections.unmodifiableSet(resolved);
    }
}
