/*
 * Keeps an SQLite database of caption lines per call, call quality statistics and per-call
 * metadata (rating and spam flag). onCreate builds all three tables in their current shape, while
 * onUpgrade brings older files forward one version step at a time. Public methods reach the
 * database through getDatabase, which opens it lazily and caches it in the database field. Most
 * write helpers catch exceptions and report them to Logger and Crashlytics instead of throwing,
 * while most readers let database errors propagate to the caller.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.linphone.core.CallLog;

public class CaptionDatabase extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, so each
     * increase needs a matching step there.
     */
    private final static int DATABASE_VERSION = 6;

    /**
     * Null until the first getDatabase call, then reused for every later query.
     */
    public SQLiteDatabase database;

    public CaptionDatabase(final Context context) {
        super(context, "olelo", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        // No key or uniqueness constraint, so one call can have many rows, including several for
        // the same channel and turn; timestamp is filled by its default on insert.
        database.execSQL("CREATE TABLE captions(" +
                "callid TEXT," +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL," +
                "messagetype INTEGER," +
                "snippet TEXT," +
                "channel INTEGER, " +
                "turnid INTEGER, " +
                "tseq INTEGER)");
        // Matches the lookup in getCaptions, which filters by callid and sorts by timestamp.
        database.execSQL("CREATE INDEX idx_captions ON captions (callid, timestamp)");

        database.execSQL("CREATE TABLE callstats(" +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL," +
                "callid TEXT," +
                "interval INTEGER," +
                "minrcvloss FLOAT," +
                "avgrcvloss FLOAT," +
                "maxrcvloss FLOAT," +
                "minsndloss FLOAT," +
                "avgsndloss FLOAT," +
                "maxsndloss FLOAT," +
                "minjtr FLOAT," +
                "avgjtr FLOAT," +
                "maxjtr FLOAT)");
        database.execSQL("CREATE INDEX idx_callstats ON callstats (timestamp)");

        // callid is the primary key, so each call has at most one metadata row, which is why the
        // save methods choose between insert and update.
        database.execSQL("CREATE TABLE callmetadata(" +
                "callid VARCHAR(128), " +
                "rating FLOAT, " +
                "isSpam INTEGER DEFAULT 0, " +
                "PRIMARY KEY (callid))");
        database.execSQL("CREATE INDEX idx_callmetadata ON callmetadata (callid)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Each step is its own if, so an old file runs every later step in order; from version 2
        // to 6 it creates callstats, creates callmetadata already with isSpam and rebuilds
        // captions, while the isSpam step is skipped because oldVersion is below 4.
        if (oldVersion <= 2 && newVersion > 2) {
            database.execSQL("CREATE TABLE callstats(" +
                    "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL," +
                    "callid TEXT," +
                    "interval INTEGER," +
                    "minrcvloss FLOAT," +
                    "avgrcvloss FLOAT," +
                    "maxrcvloss FLOAT," +
                    "minsndloss FLOAT," +
                    "avgsndloss FLOAT," +
                    "maxsndloss FLOAT," +
                    "minjtr FLOAT," +
                    "avgjtr FLOAT," +
                    "maxjtr FLOAT)");
            database.execSQL("CREATE INDEX idx_callstats ON callstats (timestamp)");
        }
        if (oldVersion <= 3 && newVersion > 3) {
            database.execSQL("CREATE TABLE callmetadata(" +
                    "callid VARCHAR(128), " +
                    "rating FLOAT, " +
                    "isSpam INTEGER DEFAULT 0, " +
                    "PRIMARY KEY (callid))");
            database.execSQL("CREATE INDEX idx_callmetadata ON callmetadata (callid)");
        }
        if(oldVersion <= 4 && newVersion > 4)  {
            // Going from version 4 or older keeps only the latest tseq row per call, channel and turn.
            migrateCaptionsTable(database);
        }
        if(oldVersion >= 4 && oldVersion <= 5 && newVersion > 5) {
            // Going from version 4 or 5 adds isSpam, which onCreate and the version 3 step already include.
            addSpamColumn(database);
        }
    }

    public void pruneStaleCaptions() {
        // Uses the cached writable database rather than a handle passed in, unlike the migration
        // path.
        deleteCaptionsNotInCalls(getDatabase());
    }

    // Removes captions of calls that are no longer in the call log.
    public final void deleteCaptionsNotInCalls(final SQLiteDatabase database) {
        final CoreWrapper core = CoreWrapper.INSTANCE;
        // Without a core there is no call log to compare against, so nothing is deleted.
        if (!core.hasCore()) return;

        // An empty call log gives an empty id list, which deleteCaptionsByCallIds treats as no-op,
        // so captions are kept rather than all deleted.
        final List<CallLog> calls = core.getCallLogs();
        final List<String> callIds = new ArrayList<>(calls.size());
        for (final CallLog call : calls) {
            callIds.add(call.getCallId());
        }

        deleteCaptionsByCallIds(database, callIds, true);
    }

    /**
     * Builds one DELETE with an IN list of escaped ids; with ids a and b and not set, the
     * statement ends in callid NOT IN('a', 'b') and removes every other call's captions. A null or
     * empty list returns before any SQL runs, so an empty NOT list never clears the table.
     */
    public final void deleteCaptionsByCallIds(final SQLiteDatabase database, final List<String> callIds, final boolean not) {
        if(callIds == null || callIds.size() == 0) return;
        final StringBuilder query = new StringBuilder();
        query.append("DELETE FROM captions WHERE callid");
        if(not) query.append(" NOT");
        query.append(" IN(");

        for (int idx = 0; idx < callIds.size(); ++idx) {
            if (idx > 0) query.append(", ");
            // sqlEscapeString quotes each id and doubles embedded quotes, keeping ids as literals;
            // a null element becomes the text null through String.valueOf.
            query.append(DatabaseUtils.sqlEscapeString(String.valueOf(callIds.get(idx))));
        }
        query.append(")");

        Logger.debug("deleteCaptionMessagesByCallId query: " + query);
        database.execSQL(query.toString());
    }

    /**
     * Wraps one id in a list and uses the non-negated form, so only that call's captions go.
     */
    public void deleteCaptionsForCall(final String callId) {
        final List<String> list = new ArrayList<>(1);
        list.add(callId);
        deleteCaptionsByCallIds(getDatabase(), list, false);
    }

    /**
     * Maps state to messagetype, transcriptId to channel, index to turnid and offset to tseq;
     * timestamp comes from the column default. A failed insert is logged and reported, not thrown.
     */
    public void insertCaption(final CaptionLine line) {
        try  {
            final ContentValues cv = new ContentValues();
            cv.put("callid", line.callId);
            cv.put("messagetype", line.state);
            cv.put("snippet", line.text);
            cv.put("channel", line.transcriptId);
            cv.put("turnid", line.index);
            cv.put("tseq", line.offset);
            getDatabase().insert("captions", null, cv);
        } catch (final Exception e) {
            Logger.error(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * getRating returns -1 when no metadata row exists, which selects insert; otherwise the
     * existing row is updated in place.
     */
    public void saveRating(final String callId, final float rating) {
        try {
            final ContentValues cv = new ContentValues();
            cv.put("callid", callId);
            cv.put("rating", rating);
            final String whereClause = "callid = ?";
            if (getRating(callId) == -1f) {
                getDatabase().insert("callmetadata", null, cv);
            } else {
                getDatabase().update("callmetadata", cv, whereClause, new String[]{String.valueOf(callId)});
            }
        } catch (final Exception e) {
            Logger.error(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses an existence check instead of the rating sentinel; the update writes only callid and
     * isSpam, so an existing rating is kept.
     */
    public void saveSpamStatus(final String callId, final boolean isSpam) {
        try {
            final ContentValues cv = new ContentValues();
            cv.put("callid", callId);
            cv.put("isSpam", isSpam ? 1 : 0);
            final String whereClause = "callid = ?";
            if (hasCallMetadata(callId)) {
                getDatabase().update("callmetadata", cv, whereClause, new String[]{String.valueOf(callId)});
            } else {
                getDatabase().insert("callmetadata", null, cv);
            }
        } catch (final Exception e) {
            Logger.error(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public boolean hasCallMetadata(final String callId) {
        final String dbFind = "SELECT * FROM callmetadata WHERE callid=?";
        final Cursor cursor = getDatabase().rawQuery(dbFind, new String[]{String.valueOf(callId)});
        // True for any matching row, whatever its rating or spam value.
        final boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public boolean isSpam(final String callId) {
        final String dbFind = "SELECT isSpam FROM callmetadata WHERE callid=?";
        final Cursor cursor = getDatabase().rawQuery(dbFind, new String[]{String.valueOf(callId)});
        boolean isSpam = false;
        // A call with no metadata row counts as not spam, and only the stored value 1 counts as
        // spam.
        if (cursor.moveToFirst()) {
            final int value = cursor.getInt(0);
            isSpam = value == 1;
        }
        cursor.close();
        return isSpam;
    }

    public List<String> getSpamCallIds() {
        final String dbFind = "SELECT callid FROM callmetadata WHERE isSpam=1";
        final Cursor cursor = getDatabase().rawQuery(dbFind, null);
        final List<String> spamCallIds = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do { spamCallIds.add(cursor.getString(0)); }
            while (cursor.moveToNext());
        }
        cursor.close();
        return spamCallIds;
    }

    public float getRating(final String callId) {
        // Stays -1 when the call has no row; since callid is the primary key, the loop reads at
        // most one row.
        float rating = -1f;
        final String dbFind = "SELECT rating FROM callmetadata WHERE callid=?";
        try (final Cursor cursor = getDatabase().rawQuery(dbFind, new String[]{String.valueOf(callId)})) {
            if (cursor.moveToFirst()) {
                do { rating = cursor.getFloat(0); }
                while (cursor.moveToNext());
            }
        }
        return rating;
    }

    public float getAverageRating() {
        float rating = -1f;
        // AVG ignores rows whose rating is NULL, such as rows created only by saveSpamStatus; -1
        // is kept only if the cursor has no row.
        final String dbFind = "SELECT AVG(rating) FROM callmetadata";
        final Cursor cursor = getDatabase().rawQuery(dbFind, null);
        if (cursor.moveToFirst()) {
            do { rating = cursor.getFloat(0); }
            while (cursor.moveToNext());
        }
        cursor.close();
        return rating;
    }

    public int getCallCount() {
        // Counts calls that have at least one caption row, not calls in the call log.
        final String dbFind = "SELECT DISTINCT(callid) FROM captions";
        try (final Cursor cursor = getDatabase().rawQuery(dbFind, null)) {
            return cursor.getCount();
        }
    }

    public int getRatedCallCount() {
        int callCount = 0;
        // COUNT(rating) skips NULL ratings, so calls that only have a spam flag are not counted.
        final String dbFind = "SELECT COUNT(rating) FROM callmetadata";
        final Cursor cursor = getDatabase().rawQuery(dbFind, null);

        if (cursor.moveToFirst()) {
            do {
                callCount = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return callCount;
    }

    public List<CaptionLine> getCaptions(final String callId) {
        final List<CaptionLine> captions = new LinkedList<>();
        // Rows come back oldest first; timestamp is selected but not read below.
        final String dbFind = "SELECT messagetype, snippet, channel, turnid, tseq, timestamp FROM captions WHERE callid=? ORDER BY timestamp";
        try (final Cursor cursor = getDatabase().rawQuery(dbFind, new String[]{String.valueOf(callId)})) {
            if (cursor.moveToFirst()) {
                do {
                    // Numeric columns are read as text and parsed, so a NULL or non-numeric value
                    // throws NumberFormatException out of this method; callId fills both of the
                    // last two arguments.
                    captions.add(new CaptionLine(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                            null, Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)),
                            Integer.parseInt(cursor.getString(4)), callId, callId));
                }
                while (cursor.moveToNext());
            }
        }
        return captions;
    }

    public final SQLiteDatabase getDatabase() {
        // getWritableDatabase may create or upgrade the file on first use, so the first call can
        // run onCreate or onUpgrade.
        if(database == null) database = getWritableDatabase();
        return database;
    }

    // Rebuilds the captions table, keeping only the highest tseq row of each call, channel and turn.
    public final void migrateCaptionsTable(final SQLiteDatabase database) {
        // Runs before the transaction begins, so its deletions are not rolled back if the rebuild
        // fails.
        deleteCaptionsNotInCalls(database);
        try {
            // Any failure skips setTransactionSuccessful, so endTransaction rolls back the rename
            // and the old table stays intact.
            database.beginTransaction();
            database.execSQL("DROP INDEX idx_captions");
            database.execSQL("ALTER TABLE captions RENAME TO temp_captions");
            database.execSQL("CREATE TABLE captions(" +
                    "callid TEXT," +
                    "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL," +
                    "messagetype INTEGER," +
                    "snippet TEXT," +
                    "channel INTEGER, " +
                    "turnid INTEGER, " +
                    "tseq INTEGER)");
            database.execSQL("CREATE INDEX idx_captions ON captions (callid, timestamp)");
            // A row survives when no row of the same call, channel and turn has a larger tseq; for
            // tseq 1, 2 and 3 only 3 is kept, and rows tied at the maximum all survive. Rows with
            // a NULL channel, turnid or tseq find no match, because comparisons with NULL are
            // never true, so they are kept.
            database.execSQL("INSERT INTO captions SELECT callid, timestamp, messagetype, snippet, channel, turnid, tseq FROM temp_captions C" +
                    " WHERE NOT EXISTS(" +
                    " SELECT 1 FROM temp_captions" +
                    " WHERE C.callid = callid" +
                    " AND C.channel = channel" +
                    " AND C.turnid = turnid" +
                    " AND C.tseq < tseq)");
            database.execSQL("DROP TABLE temp_captions");
            database.setTransactionSuccessful();
        } catch (final Exception e) {
            // The error is logged and swallowed, so the rest of onUpgrade still runs.
            Logger.logException(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Adds isSpam with default 0, so existing calls read as not spam; a failed ALTER is logged and
     * the upgrade continues, since setTransactionSuccessful is in the finally block.
     */
    public final void addSpamColumn(final SQLiteDatabase database) {
        try {
            database.beginTransaction();
            database.execSQL("ALTER TABLE callmetadata ADD COLUMN isSpam INTEGER DEFAULT 0");
        } catch (final Exception e) {
            Logger.logException(e);
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }
}
