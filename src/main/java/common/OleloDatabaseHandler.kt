package common

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the older app's "olelo" database, whose calls and captions move into the current
 * database once. With no such file every read is empty.
 */
@Singleton
class OleloDatabaseHandler @Inject constructor(@ApplicationContext private val context: Context) {

    /** A caption row of the older database; timestampMillis is its insert time. */
    data class LegacyCaption(
        val callId: String,
        val timestampMillis: Long,
        val type: Int,
        val text: String,
        val channel: Int,
        val turnId: Int,
        val tseq: Int,
    )

    /** Per call id: whether the call has captions, and the rating it was given (0 when none). */
    val metaData: Map<String, Pair<Boolean, Float>>
        get() = read(emptyMap()) { db ->
            val result = mutableMapOf<String, Pair<Boolean, Float>>()
            db.rawQuery("SELECT DISTINCT callid FROM captions", null).use { c ->
                while (c.moveToNext()) c.getString(0)?.let { result[it] = true to 0f }
            }
            db.rawQuery("SELECT callid, rating FROM callmetadata WHERE rating IS NOT NULL", null).use { c ->
                while (c.moveToNext()) {
                    val callId = c.getString(0) ?: continue
                    result[callId] = (result[callId]?.first ?: false) to c.getFloat(1)
                }
            }
            result
        }

    fun queryCaptionsByTypes(types: List<Int>): List<LegacyCaption> = read(emptyList()) { db ->
        val placeholders = types.joinToString(",") { "?" }
        db.rawQuery(
            "SELECT callid, CAST(strftime('%s', timestamp) AS INTEGER) * 1000, messagetype, snippet, channel, turnid, tseq " +
                "FROM captions WHERE messagetype IN ($placeholders) ORDER BY timestamp",
            types.map { it.toString() }.toTypedArray(),
        ).use { c ->
            buildList {
                while (c.moveToNext()) {
                    add(LegacyCaption(c.getString(0) ?: "", c.getLong(1), c.getInt(2), c.getString(3) ?: "", c.getInt(4), c.getInt(5), c.getInt(6)))
                }
            }
        }
    }

    /** The imported captions leave the older database, so they are not imported again. */
    fun markCaptionsImported() {
        read(Unit) { db -> db.execSQL("DELETE FROM captions") }
    }

    private fun <T> read(empty: T, block: (SQLiteDatabase) -> T): T {
        val file = context.getDatabasePath("olelo")
        if (!file.exists()) return empty
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use(block)
    }
}
