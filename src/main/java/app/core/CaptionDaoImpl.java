/*
 * Writes and deletes rows of the Caption table through Room: inserts bind each caption's id,
 * transcription id, text and time, and deletes match on transcriptionId, for one id or a list of
 * ids. Each operation is wrapped in CoroutinesRoom.execute, which suspends the Kotlin caller until
 * the callable finishes. Inside it the statement runs in a transaction that commits only after the
 * statement returns; an exception skips setTransactionSuccessful, so endTransaction rolls the work
 * back.
 */
package app.core;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The Caption table of the in-person captioning database, in the form of TranscriptionDaoImpl: each
 * write runs in a transaction that is marked successful only when its statement returns.
 */
public final class CaptionDaoImpl implements CaptionDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Caption> insertionAdapter;
    /**
     * Compiled once and shared across calls; acquire and release must be paired so the statement
     * can be reused.
     */
    public final SharedSQLiteStatement deleteByTranscriptionIdStatement;

    /**
     * No type converters are listed: every column is a long or text.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public CaptionDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter =
                new EntityInsertionAdapter<Caption>(database) {
                    @Override
                    public String createQuery() {
                        // nullif turns an id of 0 into NULL, so a new caption gets the next id.
                        return "INSERT OR ABORT INTO `Caption` (`id`,`transcriptionId`,`text`,`time`) VALUES (nullif(?, 0),?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement statement, Caption entity) {
                        // The parameter order matches the column list: 1 id, 2 transcriptionId, 3
                        // text, 4 time.
                        statement.bindLong(1, entity.getId());
                        statement.bindLong(2, entity.getTranscriptionId());
                        statement.bindString(3, entity.getText());
                        statement.bindLong(4, entity.getTime());
                    }
                };
        this.deleteByTranscriptionIdStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM caption WHERE transcriptionId = ?";
                    }
                };
    }

    @Override
    public Object insertCaptions(List<Caption> captions, Continuation<? super Unit> continuation) {
        // With the flag true, Room runs the callable on its transaction dispatcher, off the
        // caller's thread, and resumes the continuation with the result.
        return CoroutinesRoom.execute(
                database,
                true,
                new Callable<Unit>() {
                    @Override
                    public Unit call() throws Exception {
                        database.beginTransaction();
                        try {
                            // All captions go in one transaction: if any row aborts, for instance
                            // on a conflicting row, the exception skips the commit and none of the
                            // batch is kept.
                            insertionAdapter.insert(captions);
                            database.setTransactionSuccessful();
                            return Unit.INSTANCE;
                        } finally {
                            database.endTransaction();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object deleteCaptionsByTranscriptionIds(List<Long> ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(
                database,
                true,
                new Callable<Unit>() {
                    @Override
                    public Unit call() throws Exception {
                        // One placeholder per id, so the IN list follows ids.size().
                        StringBuilder sb = StringUtil.newStringBuilder();
                        sb.append("DELETE FROM caption WHERE transcriptionId IN (");
                        StringUtil.appendPlaceholders(sb, ids.size());
                        sb.append(")");
                        // Compiled on every call because the SQL text depends on the number of
                        // ids; for ids [4, 7] it is DELETE FROM caption WHERE transcriptionId IN
                        // (?,?) with 4 bound at 1 and 7 at 2.
                        SupportSQLiteStatement stmt = database.compileStatement(sb.toString());
                        int index = 1;
                        for (Long value : ids) {
                            if (value == null) {
                                // A null id binds NULL, which no IN comparison matches, so it
                                // deletes nothing.
                                stmt.bindNull(index);
                            } else {
                                stmt.bindLong(index, value);
                            }
                            index++;
                        }
                        // Binding happens before the transaction opens; only the delete itself
                        // runs inside it.
                        database.beginTransaction();
                        try {
                            stmt.executeUpdateDelete();
                            database.setTransactionSuccessful();
                            return Unit.INSTANCE;
                        } finally {
                            database.endTransaction();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object deleteCaptionsByTranscriptionId(long id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(
                database,
                true,
                new Callable<Unit>() {
                    @Override
                    public Unit call() throws Exception {
                        // acquire hands back the shared compiled statement when it is free; the id
                        // is rebound on each call.
                        SupportSQLiteStatement stmt = deleteByTranscriptionIdStatement.acquire();
                        stmt.bindLong(1, id);
                        database.beginTransaction();
                        try {
                            stmt.executeUpdateDelete();
                            database.setTransactionSuccessful();
                            return Unit.INSTANCE;
                        } finally {
                            database.endTransaction();
                            // Released after the transaction ends, even on failure, so the next
                            // call can acquire the statement again.
                            deleteByTranscriptionIdStatement.release(stmt);
                        }
                    }
                },
                continuation);
    }
}
