/*
 * Room data access for the call_metadata table of call logs and the local_conferences table.
 * Writes merge into existing rows: upsert first runs a coalescing UPDATE and inserts only when no
 * row has that call id. Cleanup runs in transactions: the oldest logs are trimmed, then every
 * stored conference is removed along with the call logs it references. Reads return logs
 * newest-first, either once or as a Flow that Room re-emits when the table changes.
 */
package com.evrevia.olelo.callhistory.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.evrevia.olelo.callhistory.domain.AppCallReason
import common.CallLog
import common.ConferenceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CallLogDao {
    // Updates the existing row and inserts the call log only when no row was modified.
    @Transaction
    suspend fun upsert(callLog: CallLog) {
        // SQLite counts every row the WHERE clause matches, even if no value changes, so
        // numModified is 0 only when no row has this call id.
        val numModified = update(
            callId = callLog.callId,
            status = callLog.status,
            endTsMillis = callLog.endTsMillis,
            connectedTsMillis = callLog.connectTsMillis,
            audioQualityScore = callLog.audioQualityScore,
            userRating = callLog.userRating,
            lastSipCode = callLog.lastSipCode,
            reason = callLog.reason,
            sentDtmfs = callLog.sentDtmfs,
            isPossibleSpam = callLog.isPossibleSpam,
        )
        if (numModified == 0) {
            insertCallLog(callLog)
        }
    }

    /**
     * Each coalesce keeps the stored value when its argument is null. For example, an update that
     * passes only status=2 changes status and leaves both timestamps and the rating as they were.
     * Because of this, a null field can never clear a column.
     */
    @Query(
        "UPDATE call_metadata SET end_ts_millis=coalesce(:endTsMillis, end_ts_millis), connect_ts_millis=coalesce(:connectedTsMillis, connect_ts_millis), status=coalesce(:status, status), user_rating=coalesce(:userRating, user_rating), audio_quality_score=coalesce(:audioQualityScore, audio_quality_score), sent_dtmfs = coalesce(:sentDtmfs, sent_dtmfs), last_sip_code = coalesce(:lastSipCode, last_sip_code), reason = coalesce(:reason, reason), is_possible_spam = coalesce(:isPossibleSpam, is_possible_spam) WHERE call_id IS(:callId)",
    )
    suspend fun update(
        callId: String,
        endTsMillis: Long? = null,
        connectedTsMillis: Long? = null,
        status: Int? = null,
        audioQualityScore: Double? = null,
        userRating: Byte? = null,
        sentDtmfs: String? = null,
        lastSipCode: Short? = null,
        reason: Int? = null,
        isPossibleSpam: Boolean? = null,
    ): Int

    /**
     * Both deletions share one transaction, so either both are applied or neither is.
     */
    @Transaction
    suspend fun runLimitCleanup(tableMaxAllowedEntries: Int) {
        deleteOldestCallLogs((getCount() - tableMaxAllowedEntries).coerceAtLeast(0))
        deleteIncompleteConferencesAndAssociatedCallLogs()
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCallLog(callLog: CallLog)

    /**
     * Removes the :limit rows that started earliest, with call_id breaking ties in start time. For
     * example, limit 3 removes the three oldest calls by start_ts_millis.
     */
    @Query(
        "DELETE FROM call_metadata WHERE call_id IN (SELECT call_id FROM call_metadata ORDER BY start_ts_millis ASC, call_id ASC LIMIT :limit)",
    )
    suspend fun deleteOldestCallLogs(limit: Int)

    @Query("DELETE FROM call_metadata WHERE call_id IN (:callIds)")
    suspend fun deleteCallLogsByIds(callIds: List<String>)

    @Query("SELECT * FROM call_metadata WHERE call_id = :callId")
    suspend fun getCallLogById(callId: String): CallLog?

    @Query("SELECT AVG(user_rating) AS averageScore FROM call_metadata WHERE user_rating IS NOT NULL")
    fun getAverageUserRating(): Double

    /**
     * SQLite sorts NULLs lowest, so in DESC order calls with no end_ts_millis come after all ended
     * calls.
     */
    @Query("SELECT * FROM call_metadata ORDER BY end_ts_millis DESC LIMIT :maxLimit")
    fun observeRecentCallLogs(maxLimit: Int): Flow<List<CallLog>>

    /**
     * When several rows share the latest end time, rowid DESC picks the one that was inserted
     * last.
     */
    @Query("SELECT * FROM call_metadata ORDER BY end_ts_millis DESC, rowid DESC LIMIT 1")
    suspend fun getLatestCallLog(): CallLog?

    @Query("SELECT * FROM call_metadata ORDER BY start_ts_millis DESC LIMIT :maxLimit")
    suspend fun getRecentCallLogs(maxLimit: Int): List<CallLog>

    @Query("SELECT * FROM call_metadata WHERE EXISTS (SELECT 1 FROM user_numbers AS n WHERE n.contact_id = :contactId AND (from_sip_uri LIKE '%' || replace(replace(replace(replace(n.normalized_number, '(', ''), ')', ''), ' ', ''), '-', '') || '@%' OR to_sip_uri LIKE '%' || replace(replace(replace(replace(n.normalized_number, '(', ''), ')', ''), ' ', ''), '-', '') || '@%')) ORDER BY start_ts_millis DESC")
    suspend fun getCallLogsByContactId(contactId: Long): List<CallLog>

    @Query(
        "SELECT COUNT(*) FROM call_metadata WHERE reason = :notAnsweredReasonCode AND start_ts_millis > :tsMillis",
    )
    /**
     * By default only NOT_ANSWERED rows are counted, and a call that started exactly at tsMillis
     * is excluded because the comparison is strict.
     */
    suspend fun getMissedCallsCountAfterTs(
        tsMillis: Long,
        notAnsweredReasonCode: Int = AppCallReason.NOT_ANSWERED.code,
    ): Int

    @androidx.room.Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConference(entity: ConferenceEntity)

    @Query("SELECT * FROM local_conferences")
    suspend fun getAllConferences(): List<ConferenceEntity>

    @Query("DELETE FROM local_conferences WHERE id = :conferenceId")
    suspend fun deleteConference(conferenceId: String)

    @Query("UPDATE local_conferences SET end_ts_millis = :endTsMillis WHERE id = :conferenceId")
    suspend fun updateConferenceEndTime(conferenceId: String, endTsMillis: Long)

    @Query("SELECT COUNT(*) FROM call_metadata")
    suspend fun getCount(): Int

    /**
     * Every conference row is treated as incomplete and removed with its call logs.
     */
    @Transaction
    suspend fun deleteIncompleteConferencesAndAssociatedCallLogs() {
        getAllConferences().forEach { conference ->
            deleteConferenceWithAssociatedCallLogs(conference)
        }
    }

    /**
     * A null call id is skipped; the conference row itself is always deleted afterwards.
     */
    @Transaction
    suspend fun deleteConferenceWithAssociatedCallLogs(conference: ConferenceEntity) {
        conference.firstCallId?.let { deleteCallLog(it) }
        conference.secondCallId?.let { deleteCallLog(it) }

        deleteConference(conference.id)
    }

    @Query("DELETE FROM call_metadata WHERE call_id = :callId")
    suspend fun deleteCallLog(callId: String)

    @Query("SELECT COUNT(*) FROM call_metadata")
    fun getCallLogCount(): Int
}
