package app.core;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Each write runs its statement so that database.D() is reached only when the statement returns,
 * while database.i() runs in finally either way. Reads build Transcription rows and, for the join
 * queries, Caption lists.
 */
public final class TranscriptionDaoImpl implements TranscriptionDao {
    public final Database database;
    public final EntityInsertionAdapter<Transcription> insertionAdapter;
    public final DeletionAdapter<Transcription> deletionAdapter;
    public final LazyStatementHolder deleteByIdStatement;
    public final LazyStatementHolder updateNameStatement;
    public final LazyStatementHolder updateRatingStatement;

    /**
     * No type converters are listed: every column is a long, int, text or 0/1 flag.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public TranscriptionDaoImpl(Database database) {
        this.database = database;
        this.insertionAdapter =
                new EntityInsertionAdapter<Transcription>(database) {
                    @Override
                    public String e() {
                        // nullif turns an entity id of 0 into NULL, so 0 means unset. OR ABORT
                        // makes a conflicting insert fail with an exception instead of replacing
                        // the row.
                        return "INSERT OR ABORT INTO `Transcription` (`id`,`name`,`timeRecorded`,`durationInMillis`,`rating`,`showRating`) VALUES (nullif(?, 0),?,?,?,?,?)";
                    }

                    @Override
                    public void i(SqlStatement statement, Transcription entity) {
                        // Positions are 1-based and must follow the column list in e(): id, name,
                        // timeRecorded, durationInMillis, rating, showRating.
                        statement.B(1, entity.b());
                        if (entity.c() == null) {
                            statement.H(2);
                        } else {
                            statement.y(2, entity.c());
                        }

                        statement.B(3, entity.f());
                        statement.B(4, entity.a());
                        statement.B(5, entity.d());
                        // Stored as 1 or 0. Reads treat any non-zero value as true.
                        statement.B(6, entity.e() ? 1L : 0L);
                    }
                };
        this.deletionAdapter =
                new DeletionAdapter<Transcription>(database) {
                    @Override
                    public String e() {
                        return "DELETE FROM `Transcription` WHERE `id` = ?";
                    }

                    @Override
                    public void i(SqlStatement statement, Transcription entity) {
                        // Only the id is bound, so the other fields of the entity play no part in
                        // the delete.
                        statement.B(1, entity.b());
                    }
                };
        // Fixed-SQL holders: every use below takes a statement with b() and hands it back with
        // h(stmt) in finally.
        this.deleteByIdStatement =
                new LazyStatementHolder(database) {
                    @Override
                    public String getSql() {
                        return "DELETE FROM transcription WHERE id = ?";
                    }
                };
        this.updateNameStatement =
                new LazyStatementHolder(database) {
                    @Override
                    public String getSql() {
                        return "UPDATE transcription SET name = ? WHERE id = ?";
                    }
                };
        this.updateRatingStatement =
                new LazyStatementHolder(database) {
                    @Override
                    public String getSql() {
                        return "UPDATE transcription SET rating = ?, showRating = ? WHERE id = ?";
                    }
                };
    }

    @Override
    public Object updateRating(
            long id, int rating, boolean showRating, Continuation<? super UnitValue> continuation) {
        return RoomCoroutines.c(
                database,
                true,
                new Callable<UnitValue>() {
                    @Override
                    public UnitValue call() throws Exception {
                        // Bind order follows the SQL, not the method signature: rating 1,
                        // showRating 2, id 3.
                        SqlStatement stmt = updateRatingStatement.b();
                        stmt.B(1, rating);
                        stmt.B(2, showRating ? 1L : 0L);
                        stmt.B(3, id);
                        database.e();
                        // D() is reached only when T() returns. i() and h(stmt) sit in finally, so
                        // they run even when the update throws.
                        try {
                            stmt.T();
                            database.D();
                            return UnitValue.INSTANCE;
                        } finally {
                            database.i();
                            updateRatingStatement.h(stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object updateName(
            long id, String name, Continuation<? super UnitValue> continuation) {
        return RoomCoroutines.c(
                database,
                true,
                new Callable<UnitValue>() {
                    @Override
                    public UnitValue call() throws Exception {
                        SqlStatement stmt = updateNameStatement.b();
                        // A null name is bound as SQL NULL. Reads check isNull on this column for
                        // that reason.
                        if (name == null) {
                            stmt.H(1);
                        } else {
                            stmt.y(1, name);
                        }

                        stmt.B(2, id);
                        database.e();
                        try {
                            stmt.T();
                            database.D();
                            return UnitValue.INSTANCE;
                        } finally {
                            database.i();
                            updateNameStatement.h(stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object insert(
            final Transcription entity, Continuation<? super Long> continuation) {
        return RoomCoroutines.c(
                database,
                true,
                new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        // The value from insertionAdapter.l is returned only after D() has run. If
                        // l throws, only i() runs and the exception reaches the caller.
                        database.e();
                        try {
                            long result = insertionAdapter.l(entity);
                            database.D();
                            return result;
                        } finally {
                            database.i();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object deleteByIds(
            List<Long> ids, Continuation<? super UnitValue> continuation) {
        return RoomCoroutines.c(
                database,
                true,
                new Callable<UnitValue>() {
                    @Override
                    public UnitValue call() throws Exception {
                        // The SQL is rebuilt on each call because the IN list follows ids.size().
                        // The compiled statement is used once and is never handed back to a
                        // holder.
                        StringBuilder sb = StringBuilderUtils.b();
                        sb.append("DELETE FROM transcription WHERE id IN (");
                        StringBuilderUtils.a(sb, ids.size());
                        sb.append(")");
                        String sql = sb.toString();
                        SqlStatement stmt = database.f(sql);
                        int index = 1;
                        for (Long value : ids) {
                            // Null entries are bound as NULL. `id IN (NULL)` matches no row, so
                            // they delete nothing.
                            if (value == null) {
                                stmt.H(index);
                            } else {
                                stmt.B(index, value);
                            }
                            index++;
                        }

                        // Binding happens before database.e(), so a failure while binding skips
                        // e(), D() and i() entirely.
                        database.e();
                        try {
                            stmt.T();
                            database.D();
                            return UnitValue.INSTANCE;
                        } finally {
                            database.i();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object deleteById(long id, Continuation<? super UnitValue> continuation) {
        return RoomCoroutines.c(
                database,
                true,
                new Callable<UnitValue>() {
                    @Override
                    public UnitValue call() throws Exception {
                        SqlStatement stmt = deleteByIdStatement.b();
                        stmt.B(1, id);
                        database.e();
                        try {
                            stmt.T();
                            database.D();
                            return UnitValue.INSTANCE;
                        } finally {
                            database.i();
                            deleteByIdStatement.h(stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object getById(long id, Continuation<? super Transcription> callback) {
        // Matches on rowid, not on the id column. Resolves to null when no row matches.
        String sql = "SELECT * FROM transcription WHERE rowid = ?";
        RoomSqlQuery query = RoomSqlQuery.c(sql, 1);
        query.B(1, id);
        CancellationSignal cancellationSignal = DbUtils.a();
        return RoomCoroutines.b(
                database,
                false,
                cancellationSignal,
                new Callable<Transcription>() {
                    @Override
                    public Transcription call() throws Exception {
                        Transcription info = null;
                        Cursor cursor = DbUtils.c(database, query, false, null);
                        try {
                            int idIndex = CursorUtils.d(cursor, "id");
                            int nameIndex = CursorUtils.d(cursor, "name");
                            int timeIndex = CursorUtils.d(cursor, "timeRecorded");
                            int durationIndex = CursorUtils.d(cursor, "durationInMillis");
                            int ratingIndex = CursorUtils.d(cursor, "rating");
                            int showRatingIndex = CursorUtils.d(cursor, "showRating");

                            // Only the first row is read.
                            if (cursor.moveToFirst()) {
                                long curId = cursor.getLong(idIndex);
                                String curName = null;
                                // name is the only field checked for NULL. The other five are read
                                // directly.
                                if (!cursor.isNull(nameIndex)) {
                                    curName = cursor.getString(nameIndex);
                                }

                                long curTime = cursor.getLong(timeIndex);
                                long curDuration = cursor.getLong(durationIndex);
                                int curRating = cursor.getInt(ratingIndex);
                                boolean curShowRating = false;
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
                            // Released in finally because this query runs once. The Flow queries
                            // below release in finalize instead.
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
        // Inner JOIN: a transcription with no captions yields no rows and so is absent from the
        // map.
        String sql = "SELECT * FROM transcription JOIN caption ON transcription.id = caption.transcriptionId";
        RoomSqlQuery query = RoomSqlQuery.c(sql, 0);
        return RoomCoroutines.a(
                database,
                false,
                new String[]{"transcription", "caption"},
                new Callable<Map<Transcription, List<Caption>>>() {
                    // The query is released only when this Callable is finalized, never inside
                    // call(), so every call() reuses the same query.
                    public void finalize() {
                        query.release();
                    }

                    @Override
                    public Map<Transcription, List<Caption>> call() throws Exception {
                        Cursor cursor = DbUtils.c(database, query, false, null);
                        try {
                            // Both tables have an `id` column, so both name lists are resolved
                            // together. indexes[0] holds the transcription columns and indexes[1]
                            // the caption columns, each in the order listed.
                            String[][] columns =
                                    new String[][]{
                                            {"id", "name", "timeRecorded", "durationInMillis", "rating", "showRating"},
                                            {"id", "transcriptionId", "text", "time"}
                                    };
                            int[][] indexes = ColumnIndexUtils.d(cursor.getColumnNames(), columns);
                            // LinkedHashMap keeps transcriptions in first-seen cursor order. Rows
                            // whose Transcription keys are equal share one list. For example,
                            // three join rows for transcription 7 with captions 1, 2 and 3 give
                            // one key with a list of three captions in cursor order.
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
                                if (map.containsKey(key)) {
                                    value = map.get(key);
                                } else {
                                    value = new ArrayList<>();
                                    map.put(key, value);
                                }

                                // A Caption is built only when at least one caption column is
                                // non-null. Otherwise the key keeps its list unchanged.
                                if (!cursor.isNull(indexes[1][0])
                                        || !cursor.isNull(indexes[1][1])
                                        || !cursor.isNull(indexes[1][2])
                                        || !cursor.isNull(indexes[1][3])) {
                                    long relId = cursor.getLong(indexes[1][0]);
                                    long relTranscriptionId = cursor.getLong(indexes[1][1]);
                                    // text is the only caption field checked for NULL.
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

                            return map;
                        } finally {
                            cursor.close();
                        }
                    }
                });
    }

    @Override
    public Flow<Map<Transcription, List<Caption>>> getWithCaptions(long transcriptionId) {
        // The same row mapping as getAllWithCaptions, filtered to one id. The map holds one key,
        // or none when the id is absent or has no captions.
        String sql =
                "SELECT * FROM transcription JOIN caption ON transcription.id = caption.transcriptionId WHERE transcription.id = ?";
        RoomSqlQuery query = RoomSqlQuery.c(sql, 1);
        query.B(1, transcriptionId);
        return RoomCoroutines.a(
                database,
                false,
                new String[]{"transcription", "caption"},
                new Callable<Map<Transcription, List<Caption>>>() {
                    // Released only on finalization, so every call() reuses the bound id.
                    public void finalize() {
                        query.release();
                    }

                    @Override
                    public Map<Transcription, List<Caption>> call() throws Exception {
                        Cursor cursor = DbUtils.c(database, query, false, null);
                        try {
                            String[][] columns =
                                    new String[][]{
                                            {"id", "name", "timeRecorded", "durationInMillis", "rating", "showRating"},
                                            {"id", "transcriptionId", "text", "time"}
                                    };
                            int[][] indexes = ColumnIndexUtils.d(cursor.getColumnNames(), columns);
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
                                if (map.containsKey(key)) {
                                    value = map.get(key);
                                } else {
                                    value = new ArrayList<>();
                                    map.put(key, value);
                                }

                                // The same rule as above: a caption is added only if one of its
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

                            return map;
                        } finally {
                            cursor.close();
                        }
                    }
                });
    }
}
