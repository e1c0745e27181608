/*
 * Inserts entities through one statement taken from LazyStatementHolder. Each insert acquires the
 * statement, lets the subclass bind the entity's values, executes it, and releases it in a finally
 * block, so the statement is returned even when binding or executing throws.
 */
package app.core;

import java.util.Iterator;

public abstract class EntityInsertionAdapter<T> extends LazyStatementHolder {
    public EntityInsertionAdapter(Database database) {
        super(database);
    }

    public abstract void bind(SqlStatement statement, T v);

    public final void insert(T t) {
        SqlStatement stmt = this.acquire();

        try {
            this.bind(stmt, t);
            stmt.executeInsert();
        } finally {
            this.release(stmt);
        }

    }

    public final long insertAndGetId(T entity) {
        SqlStatement stmt = this.acquire();

        long id;
        try {
            this.bind(stmt, entity);
            id = stmt.executeInsert();
        } finally {
            this.release(stmt);
        }

        return id;
    }

    /**
     * The one statement is rebound and executed for each entity in turn. If one throws, the
     * entities already inserted are not undone here, and an empty iterable executes nothing.
     */
    public final void insert(Iterable<? extends T> entities) {
        Intrinsics.checkNotNullParameter(entities, "entities");
        SqlStatement stmt = this.acquire();

        try {
            Iterator<? extends T> iterator = entities.iterator();

            while(iterator.hasNext()) {
                T entity = iterator.next();
                this.bind(stmt, entity);
                stmt.executeInsert();
            }
        } finally {
            this.release(stmt);
        }

    }

}
