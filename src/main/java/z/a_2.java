package z;

import androidx.room.h_2;

import c0.f_2;

/**
 * Insertion adapter for entities of type {@code T}.
 */
public abstract class a_2<T> extends d_2 {
    /**
     * Creates a new insertion adapter.
     *
     * @param database The database to insert into.
     */
    public a_2(h_2 database) {
        super(database);
    }

    /**
     * Binds the entity fields into the statement.
     *
     * @param statement The statement.
     * @param entity    The entity.
     */
    protected abstract void g(f_2 statement, T entity);

    /**
     * Binds the entity, executes the statement and releases it.
     */
    public final void h(T entity){
        // The statement always goes back through f, even when binding or executing throws.
        final f_2 stmt = a();
        try {
            g(stmt, entity);
            stmt.Z0();
        } finally {
            f(stmt);
        }
    }

}
