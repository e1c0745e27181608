/*
 * Room data access for the Transcription table and its Caption rows. The five writes are
 * suspending calls made through CoroutinesRoom.execute, and each binds its parameters before
 * running one statement in a transaction. getById is a one-shot suspending read that resumes with
 * null when no row matches. The two join readers return Flows that rerun whenever either table
 * changes, grouping caption rows under their Transcription. Reusable statements come from
 * SharedSQLiteStatement holders or pooled RoomSQLiteQuery objects, and each must be handed back
 * after use.
 */
package app.core;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.room.AmbiguousColumnResolver;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Each write runs its statement so that database.setTransactionSuccessful() is reached only when the statement returns,
 * while database.endTransaction() runs in finally either way. Reads build Transcription rows and, for the join
 * queries, Caption lists.
 */
public final class TranscriptionDaoImpl implements TranscriptionDao {
    /**
     * Every statement, query and transaction in this class runs against this one database.
     */
    public final RoomDatabase database;
    /**
     * Used only by insert. Its createQuery and bind together define the insert SQL and the order
     * of its parameters.
     */
    public final EntityInsertionAdapter<Transcription> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Transcription> deletionAdapter;
    public final SharedSQLiteStatement deleteByIdStatement;
    public final SharedSQLiteStatement updateNameStatement;
    public final SharedSQLiteStatement updateRatingStatement;

    /**
     * Returns an empty list, because every value bound or read here is a number, a string or a
     * boolean stored as 0 or 1, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public TranscriptionDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter =
                new EntityInsertionAdapter<Transcription>(database) {
                    @Override
                    public String createQuery() {
                        // nullif(?, 0) stores NULL for id when the bound id is 0, and the given id
                        // otherwise. OR ABORT makes a constraint conflict fail the statement with
                        // an exception.
                        return "INSERT OR ABORT INTO `Transcription` (`id`,`name`,`timeRecorded`,`durationInMillis`,`rating`,`showRating`) VALUES (nullif(?, 0),?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement statement, Transcription entity) {
                        // Positions are 1-based and must follow the column list in createQuery(): id, name,
                        // timeRecorded, durationInMillis, rating, showRating.
                        statement.bindLong(1, entity.getId());
                        // A null getText() value is bound as SQL NULL in the name column. The
                        // later positions are all bound as numbers.
                        if (entity.getText() == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, entity.getText());
                        }

                        statement.bindLong(3, entity.getCreatedAt());
                        statement.bindLong(4, entity.getUpdatedAt());
                        statement.bindLong(5, entity.getStatus());
                        // The boolean is stored as 1 or 0. The readers below turn any nonzero
                        // value back into true.
                        statement.bindLong(6, entity.isFinal() ? 1L : 0L);
                    }
                };
        this.deletionAdapter =
                new EntityDeletionOrUpdateAdapter<Transcription>(database) {
                    @Override
                    public String createQuery() {
                        // Only the entity's id is bound, so rows are matched by id alone.
                        return "DELETE FROM `Transcription` WHERE `id` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement statement, Transcription entity) {
                        statement.bindLong(1, entity.getId());
                    }
                };
        // Fixed-SQL holders: every use below takes a statement with acquire() and hands it back
        // with release(stmt) in finally.
        this.deleteByIdStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // Table names in SQLite are case-insensitive, so the lower-case
                        // transcription here and below names the same table as `Transcription` in
                        // the adapters.
                        return "DELETE FROM transcription WHERE id = ?";
                    }
                };
        this.updateNameStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        return "UPDATE transcription SET name = ? WHERE id = ?";
                    }
                };
        this.updateRatingStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // The three placeholders are bound in the order rating, showRating, then
                        // id.
                        return "UPDATE transcription SET rating = ?, showRating = ? WHERE id = ?";
                    }
                };
    }

    @Override
    public Object updateRating(
            long id, int rating, boolean showRating, Continuation<? super Unit> continuation) {
        // The true flag asks Room to run the callable as a transaction on its transaction
        // executor. The continuation resumes with Unit once the update commits.
        return CoroutinesRoom.execute(
                database,
                true,
                new Callable<Unit>() {
                    @Override
                    public Unit call() throws Exception {
                        SupportSQLiteStatement stmt = updateRatingStatement.acquire();
                        // showRating is stored as 1 or 0, and the int rating is widened to long
                        // for binding.
                        stmt.bindLong(1, rating);
                        stmt.bindLong(2, showRating ? 1L : 0L);
                        stmt.bindLong(3, id);
                        database.beginTransaction();
                        // setTransactionSuccessful() is reached only when the update returns. endTransaction() and release(stmt) sit in finally, so
                        // they run even when the update throws.
                        try {
                            stmt.executeUpdateDelete();
                            database.setTransactionSuccessful();
                            return Unit.INSTANCE;
                        } finally {
                            database.endTransaction();
                            updateRatingStatement.release(stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object updateName(
            long id, String name, Continuation<? super Unit> continuation) {
        // Same steps as updateRating: acquire the shared statement, bind, update inside a
        // transaction, then release.
        return CoroutinesRoom.execute(
                database,
                true,
                new Callable<Unit>() {
                    @Override
                    public Unit call() throws Exception {
                        SupportSQLiteStatement stmt = updateNameStatement.acquire();
                        // A null name sets the column to NULL instead of failing the bind.
                        if (name == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, name);
                        }

                        stmt.bindLong(2, id);
                        database.beginTransaction();
                        try {
                            stmt.executeUpdateDelete();
                            database.setTransactionSuccessful();
                            return Unit.INSTANCE;
                        } finally {
                            database.endTransaction();
                            updateNameStatement.release(stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object insert(
            final Transcription entity, Continuation<? super Long> continuation) {
        // The continuation resumes with the inserted row's id, boxed as a Long.
        return CoroutinesRoom.execute(
                database,
                true,
                new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        // The value from insertionAdapter is returned only after setTransactionSuccessful(). If
                        // the insert throws, only endTransaction() runs and the exception reaches the caller.
                        database.beginTransaction();
                        try {
                            // The adapter compiles the insert, binds it through bind() above, and
                            // returns the row id SQLite reports for the new row.
                            long result = insertionAdapter.insertAndReturnId(entity);
                            database.setTransactionSuccessful();
                            return result;
                        } finally {
                            database.endTransaction();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object deleteByIds(
            List<Long> ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(
                database,
                true,
                new Callable<Unit>() {
                    @Override
                    public Unit call() throws Exception {
                        // The SQL is built on each call because the placeholder count follows
                        // ids.size(). For example, ids [4, 9] give DELETE FROM transcription WHERE
                        // id IN (?,?), with 4 bound at index 1 and 9 at index 2.
                        StringBuilder sb = StringUtil.newStringBuilder();
                        sb.append("DELETE FROM transcription WHERE id IN (");
                        StringUtil.appendPlaceholders(sb, ids.size());
                        sb.append(")");
                        String sql = sb.toString();
                        // The statement is compiled fresh each time rather than taken from a
                        // shared holder, since its text varies with the list size.
                        SupportSQLiteStatement stmt = database.compileStatement(sql);
                        int index = 1;
                        for (Long value : ids) {
                            // A null element binds SQL NULL, which matches no row because NULL
                            // never compares equal inside IN.
                            if (value == null) {
                                stmt.bindNull(index);
                            } else {
                                stmt.bindLong(index, value);
                            }
                            index++;
                        }

                        // Binding happens before beginTransaction(), so a failure while binding skips
                        // the transaction entirely.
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
    public Object deleteById(long id, Continuation<? super Unit> continuation) {
        // Same steps as the other single-statement writes; only the id is bound.
        return CoroutinesRoom.execute(
                database,
                true,
                new Callable<Unit>() {
                    @Override
                    public Unit call() throws Exception {
                        SupportSQLiteStatement stmt = deleteByIdStatement.acquire();
                        stmt.bindLong(1, id);
                        database.beginTransaction();
                        try {
                            stmt.executeUpdateDelete();
                            database.setTransactionSuccessful();
                            return Unit.INSTANCE;
                        } finally {
                            database.endTransaction();
                            deleteByIdStatement.release(stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object getById(long id, Continuation<? super Transcription> callback) {
        // Matches on SQLite's rowid rather than the id column, and reads at most the first row of
        // the result.
        String sql = "SELECT * FROM transcription WHERE rowid = ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, id);
        // Unlike the writes, this read passes false for the transaction flag and supplies a
        // cancellation signal. Cancelling the coroutine can therefore cancel the running query.
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                database,
                false,
                cancellationSignal,
                new Callable<Transcription>() {
                    @Override
                    public Transcription call() throws Exception {
                        Transcription info = null;
                        Cursor cursor = DBUtil.query(database, query, false, null);
                        try {
                            // Column positions are looked up by name. A missing column throws
                            // IllegalArgumentException before any row is read.
                            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeRecorded");
                            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "durationInMillis");
                            int ratingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rating");
                            int showRatingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "showRating");

                            // When no row matches, info stays null and the suspending call resumes
                            // with null.
                            if (cursor.moveToFirst()) {
                                long curId = cursor.getLong(idIndex);
                                String curName = null;
                                if (!cursor.isNull(nameIndex)) {
                                    curName = cursor.getString(nameIndex);
                                }

                                long curTime = cursor.getLong(timeIndex);
                                long curDuration = cursor.getLong(durationIndex);
                                int curRating = cursor.getInt(ratingIndex);
                                boolean curShowRating = false;
                                // Any nonzero stored value reads as true, matching how bind()
                                // writes 1 or 0.
                                if (cursor.getInt(showRatingIndex) != 0) {
                                    curShowRating = true;
                                }

                                info = new Transcription(
                                        curId,
                                        curName,
                                        curTime,
                                        curDuration,
                                        curRating,
                                        curShowRating);
                            }
                        } finally {
                            // The cursor and the pooled query are both released whether or not
                            // reading throws. Here the query is used for a single read.
                            cursor.close();
                            query.release();
                        }

                        return info;
                    }
                },
                callback);
    }

    @Override
    public Flow<Map<Transcription, List<Caption>>> getAllWithCaptions() {
        // An inner join, so a transcription appears only when at least one caption row refers to
        // it.
        String sql = "SELECT * FROM transcription JOIN caption ON transcription.id = caption.transcriptionId";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        // The flow reruns call whenever Room records a change in transcription or caption, and
        // emits a freshly built map each time.
        return CoroutinesRoom.createFlow(
                database,
                false,
                new String[]{"transcription", "caption"},
                new Callable<Map<Transcription, List<Caption>>>() {
                    // The query is bound once and reused by every run of call. It goes back to the
                    // pool only when this Callable is finalized, not after each run.
                    public void finalize() {
                        query.release();
                    }

                    @Override
                    public Map<Transcription, List<Caption>> call() throws Exception {
                        Cursor cursor = DBUtil.query(database, query, false, null);
                        try {
                            String[][] columns =
                                    new String[][]{
                                            {"id", "name", "timeRecorded", "durationInMillis", "rating", "showRating"},
                                            {"id", "transcriptionId", "text", "time"}
                                    };
                            // Both tables have an id column, so under SELECT * a name alone is
                            // ambiguous. The resolver returns one index array per entity, in the
                            // order of columns. If the cursor holds transcription's six columns
                            // followed by caption's four, indexes[0] is 0 to 5 and indexes[1] is 6
                            // to 9, so indexes[1][0] reads caption.id rather than
                            // transcription.id.
                            int[][] indexes = AmbiguousColumnResolver.resolve(cursor.getColumnNames(), columns);
                            // LinkedHashMap keeps transcriptions in the order they first appear in
                            // the cursor.
                            Map<Transcription, List<Caption>> map = new LinkedHashMap<>();
                            while (true) {
                                if (!cursor.moveToNext()) {
                                    break;
                                }

                                long curId = cursor.getLong(indexes[0][0]);
                                String curName = null;
                                if (!cursor.isNull(indexes[0][1])) {
                                    curName = cursor.getString(indexes[0][1]);
                                }

                                long curTime = cursor.getLong(indexes[0][2]);
                                long curDuration = cursor.getLong(indexes[0][3]);
                                int curRating = cursor.getInt(indexes[0][4]);
                                boolean curShowRating = false;
                                if (cursor.getInt(indexes[0][5]) != 0) {
                                    curShowRating = true;
                                }

                                Transcription key = new Transcription(
                                        curId,
                                        curName,
                                        curTime,
                                        curDuration,
                                        curRating,
                                        curShowRating);
                                List<Caption> value;
                                // Grouping depends on Transcription's equals and hashCode: a row
                                // whose key equals an earlier key adds its caption to that earlier
                                // list. For example, rows (t1,c1), (t1,c2), (t2,c3) yield
                                // t1→[c1,c2] and t2→[c3] when equal column values make equal keys.
                                if (map.containsKey(key)) {
                                    value = map.get(key);
                                } else {
                                    value = new ArrayList<>();
                                    map.put(key, value);
                                }

                                // A Caption is built only when at least one of its four columns is
                                // non-null. If all four are null, the transcription keeps its list
                                // with nothing added.
                                if (!cursor.isNull(indexes[1][0])
                                        || !cursor.isNull(indexes[1][1])
                                        || !cursor.isNull(indexes[1][2])
                                        || !cursor.isNull(indexes[1][3])) {
                                    long relId = cursor.getLong(indexes[1][0]);
                                    long relTranscriptionId = cursor.getLong(indexes[1][1]);
                                    String relText = null;
                                    if (!cursor.isNull(indexes[1][2])) {
                                        relText = cursor.getString(indexes[1][2]);
                                    }

                                    long relTime = cursor.getLong(indexes[1][3]);
                                    Caption relation = new Caption(
                                            relId,
                                            relTranscriptionId,
                                            relText,
                                            relTime);
                                    value.add(relation);
                                }
                            }

                            // A cursor with no rows yields an empty map, not null.
                            return map;
                        } finally {
                            // Only the cursor is closed here; the query stays bound for later runs
                            // of the flow.
                            cursor.close();
                        }
                    }
                });
    }

    @Override
    public Flow<Map<Transcription, List<Caption>>> getWithCaptions(long transcriptionId) {
        String sql =
                "SELECT * FROM transcription JOIN caption ON transcription.id = caption.transcriptionId WHERE transcription.id = ?";
        // The id is bound once, when the flow is created, so every later emission reuses this
        // transcriptionId.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, transcriptionId);
        return CoroutinesRoom.createFlow(
                database,
                false,
                new String[]{"transcription", "caption"},
                new Callable<Map<Transcription, List<Caption>>>() {
                    // The same release rule as getAllWithCaptions: the shared query returns to the
                    // pool only on finalization.
                    public void finalize() {
                        query.release();
                    }

                    @Override
                    public Map<Transcription, List<Caption>> call() throws Exception {
                        Cursor cursor = DBUtil.query(database, query, false, null);
                        try {
                            String[][] columns =
                                    new String[][]{
                                            {"id", "name", "timeRecorded", "durationInMillis", "rating", "showRating"},
                                            {"id", "transcriptionId", "text", "time"}
                                    };
                            // The same per-entity column resolution as in getAllWithCaptions,
                            // since the WHERE clause leaves the column layout unchanged.
                            int[][] indexes = AmbiguousColumnResolver.resolve(cursor.getColumnNames(), columns);
                            Map<Transcription, List<Caption>> map = new LinkedHashMap<>();
                            while (true) {
                                if (!cursor.moveToNext()) {
                                    break;
                                }

                                long curId = cursor.getLong(indexes[0][0]);
                                String curName = null;
                                if (!cursor.isNull(indexes[0][1])) {
                                    curName = cursor.getString(indexes[0][1]);
                                }

                                long curTime = cursor.getLong(indexes[0][2]);
                                long curDuration = cursor.getLong(indexes[0][3]);
                                int curRating = cursor.getInt(indexes[0][4]);
                                boolean curShowRating = false;
                                if (cursor.getInt(indexes[0][5]) != 0) {
                                    curShowRating = true;
                                }

                                Transcription key = new Transcription(
                                        curId,
                                        curName,
                                        curTime,
                                        curDuration,
                                        curRating,
                                        curShowRating);
                                List<Caption> value;
                                // Every row here carries the same transcription id. Whether the
                                // rows collapse into one key still depends on Transcription's
                                // equals.
                                if (map.containsKey(key)) {
                                    value = map.get(key);
                                } else {
                                    value = new ArrayList<>();
                                    map.put(key, value);
                                }

                                // The same rule as above: a caption is added only when one of its
                                // columns is non-null.
                                if (!cursor.isNull(indexes[1][0])
                                        || !cursor.isNull(indexes[1][1])
                                        || !cursor.isNull(indexes[1][2])
                                        || !cursor.isNull(indexes[1][3])) {
                                    long relId = cursor.getLong(indexes[1][0]);
                                    long relTranscriptionId = cursor.getLong(indexes[1][1]);
                                    String relText = null;
                                    if (!cursor.isNull(indexes[1][2])) {
                                        relText = cursor.getString(indexes[1][2]);
                                    }

                                    long relTime = cursor.getLong(indexes[1][3]);
                                    Caption relation = new Caption(
                                            relId,
                                            relTranscriptionId,
                                            relText,
                                            relTime);
                                    value.add(relation);
                                }
                            }

                            // If the id has no captions, the inner join returns no rows and the
                            // map is empty.
                            return map;
                        } finally {
                            cursor.close();
                        }
                    }
                });
    }
}
