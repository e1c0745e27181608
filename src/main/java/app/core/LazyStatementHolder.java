/*
 * Hands out compiled statements for one SQL string. It reuses a single lazily compiled statement
 * while it is free and compiles a fresh one for each caller that arrives while it is taken. The
 * executing flag marks the shared statement as taken. Callers must pass every acquired statement
 * back to release, or later acquires keep compiling new ones.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LazyStatementHolder {
    public final Database database;
    public final AtomicBoolean executing;
    public final Lazy2 lazyStatement;

    public abstract String getSql();

    public LazyStatementHolder(Database database) {
        Intrinsics.checkNotNullParameter(database, "database");
        this.database = database;
        this.executing = new AtomicBoolean(false);
        this.lazyStatement = LazyFactory.lazy(new LazyStatementInitializer());
    }

    private final class LazyStatementInitializer extends LambdaBase<SqlStatement> implements Function0<SqlStatement> {
        LazyStatementInitializer() {
            super(0);
        }

        @Override
        public final SqlStatement invoke() {
            return LazyStatementHolder.createStatementOf(LazyStatementHolder.this);
        }
    }

    public static final SqlStatement createStatementOf(LazyStatementHolder holder) {
        return holder.createStatement();
    }

    public final SqlStatement getLazyStatement() {
        return (SqlStatement) this.lazyStatement.getValue();
    }

    public void checkDatabase() {
        this.database.assertOpen();
    }

    // Hands out the shared statement if it is free, otherwise a freshly compiled one.
    public SqlStatement acquire() {
        checkDatabase();
        // The compare-and-set succeeds only for the caller that flips the flag from false to true,
        // so one caller at a time holds the shared statement.
        return statementFor(this.executing.compareAndSet(false, true));
    }

    public final SqlStatement statementFor(boolean temporary) {
        return temporary ? getLazyStatement() : createStatement();
    }

    public final SqlStatement createStatement() {
        String sql = getSql();
        return this.database.compileStatement(sql);
    }

    public void release(SqlStatement statement) {
        Intrinsics.checkNotNullParameter(statement, "statement");
        // Freshly compiled statements fail this identity check, so releasing them leaves the flag
        // untouched.
        if (statement == getLazyStatement()) {
            this.executing.set(false);
        }
    }
}
