/*
 * Reads and writes the call_metadata and local_conferences tables. upsert, runLimitCleanup and the
 * two conference deletions run the interface's own default bodies, each wrapped in one
 * transaction. The other methods run a single statement through performSuspending, or
 * performBlocking for the two non-suspending ones. The helpers execute, queryInt and queryCallLogs
 * prepare a statement, bind it through a lambda, step it and close it in a finally block. The
 * companion's helpers carry Kotlin nulls to SQL NULL and back. observeRecentCallLogs returns a
 * Flow that queries again whenever call_metadata changes.
 */
package com.evrevia.olelo.callhistory.data.db

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import common.CallLog
import common.ConferenceEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The CallLogDao that Room's processor would generate: each @Query runs as written, its arguments
 * bound in the order of their placeholders; @Transaction methods run their default bodies in one
 * transaction.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CallLogDao_Impl(
  __db: RoomDatabase,
) : CallLogDao {
  private val __db: RoomDatabase = __db

  /**
   * Used only by insertCallLog; the conference adapter below is used only by insertConference.
   */
  private val __insertAdapterOfCallLog: CallLogInsertAdapter = CallLogInsertAdapter()

  private val __insertAdapterOfConferenceEntity: ConferenceInsertAdapter = ConferenceInsertAdapter()

  /**
   * Going through super runs the interface's default upsert. The transaction makes all of its
   * reads and writes commit together or not at all.
   */
  public override suspend fun upsert(callLog: CallLog): Unit = performInTransactionSuspending(__db) {
    super@CallLogDao_Impl.upsert(callLog)
  }

  public override suspend fun update(
    callId: String,
    endTsMillis: Long?,
    connectedTsMillis: Long?,
    status: Int?,
    audioQualityScore: Double?,
    userRating: Byte?,
    sentDtmfs: String?,
    lastSipCode: Short?,
    reason: Int?,
    isPossibleSpam: Boolean?,
  ): Int {
    // Each coalesce keeps the stored value when its argument is NULL, so callers pass only the
    // fields they change. For example, update(id, endTsMillis = 5000, rest null) changes
    // end_ts_millis alone. The call returns the changed row count, which is 0 when no row has that
    // call_id.
    val _sql: String = "UPDATE call_metadata SET end_ts_millis=coalesce(?, end_ts_millis), connect_ts_millis=coalesce(?, connect_ts_millis), status=coalesce(?, status), user_rating=coalesce(?, user_rating), audio_quality_score=coalesce(?, audio_quality_score), sent_dtmfs = coalesce(?, sent_dtmfs), last_sip_code = coalesce(?, last_sip_code), reason = coalesce(?, reason), is_possible_spam = coalesce(?, is_possible_spam) WHERE call_id IS(?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        bindNullable(_stmt, 1, endTsMillis)
        bindNullable(_stmt, 2, connectedTsMillis)
        // The Int, Byte and Short arguments are widened to Long for binding, and a null stays NULL
        // through bindNullable.
        bindNullable(_stmt, 3, status?.toLong())
        bindNullable(_stmt, 4, userRating?.toLong())
        if (audioQualityScore == null) _stmt.bindNull(5) else _stmt.bindDouble(5, audioQualityScore)
        if (sentDtmfs == null) _stmt.bindNull(6) else _stmt.bindText(6, sentDtmfs)
        bindNullable(_stmt, 7, lastSipCode?.toLong())
        bindNullable(_stmt, 8, reason?.toLong())
        // The flag is stored as 1 or 0, matching how queryCallLogs reads it back.
        bindNullable(_stmt, 9, isPossibleSpam?.let { if (it) 1L else 0L })
        // The WHERE clause is bound last because its placeholder is the tenth.
        _stmt.bindText(10, callId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the interface's default cleanup in one transaction, so its count and deletions see the
   * same table.
   */
  public override suspend fun runLimitCleanup(tableMaxAllowedEntries: Int): Unit =
      performInTransactionSuspending(__db) {
    super@CallLogDao_Impl.runLimitCleanup(tableMaxAllowedEntries)
  }

  public override suspend fun insertCallLog(callLog: CallLog): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCallLog.insert(_connection, callLog)
  }

  public override suspend fun deleteOldestCallLogs(limit: Int) {
    // Removes the limit oldest rows by start time, with ties broken by call_id. For example, limit
    // 2 over starts 10, 10 and 20 removes both rows at 10, and limit 0 removes nothing.
    val _sql: String = "DELETE FROM call_metadata WHERE call_id IN (SELECT call_id FROM call_metadata ORDER BY start_ts_millis ASC, call_id ASC LIMIT ?)"
    performSuspending(__db, false, true) { _connection -> execute(_connection, _sql) { it.bindLong(1, limit.toLong()) } }
  }

  public override suspend fun deleteCallLogsByIds(callIds: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM call_metadata WHERE call_id IN (")
    // The clause gets one placeholder per id, so three ids give IN (?,?,?). An empty list gives IN
    // (), which SQLite accepts and which matches no row.
    appendPlaceholders(_stringBuilder, callIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      execute(_connection, _sql) { _stmt -> callIds.forEachIndexed { _i, _item -> _stmt.bindText(_i + 1, _item) } }
    }
  }

  public override suspend fun getCallLogById(callId: String): CallLog? {
    val _sql: String = "SELECT * FROM call_metadata WHERE call_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      queryCallLogs(_connection, _sql) { it.bindText(1, callId) }.firstOrNull()
    }
  }

  public override fun getAverageUserRating(): Double {
    val _sql: String = "SELECT AVG(user_rating) AS averageScore FROM call_metadata WHERE user_rating IS NOT NULL"
    // This call blocks the calling thread instead of suspending.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // AVG skips nothing here because NULL ratings are filtered out. Ratings 4 and 5 give 4.5.
        // With no rated rows, AVG yields NULL, which getDouble reads as 0.0.
        if (_stmt.step()) _stmt.getDouble(0) else 0.0
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeRecentCallLogs(maxLimit: Int): Flow<List<CallLog>> {
    val _sql: String = "SELECT * FROM call_metadata ORDER BY end_ts_millis DESC LIMIT ?"
    // The Flow emits the query result and then runs it again each time call_metadata changes. Rows
    // are ordered newest end first, and rows with a NULL end_ts_millis sort last under DESC in
    // SQLite.
    return createFlow(__db, false, arrayOf("call_metadata")) { _connection ->
      queryCallLogs(_connection, _sql) { it.bindLong(1, maxLimit.toLong()) }
    }
  }

  public override suspend fun getLatestCallLog(): CallLog? {
    // Calls ending at the same time are ordered by rowid, so the most recently inserted row of
    // them wins.
    val _sql: String = "SELECT * FROM call_metadata ORDER BY end_ts_millis DESC, rowid DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      queryCallLogs(_connection, _sql) {}.firstOrNull()
    }
  }

  public override suspend fun getRecentCallLogs(maxLimit: Int): List<CallLog> {
    // This list is ordered by start time, unlike observeRecentCallLogs, which orders by end time.
    val _sql: String = "SELECT * FROM call_metadata ORDER BY start_ts_millis DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      queryCallLogs(_connection, _sql) { it.bindLong(1, maxLimit.toLong()) }
    }
  }

  public override suspend fun getCallLogsByContactId(contactId: Long): List<CallLog> {
    // Each of the contact's normalized numbers is stripped of parentheses, spaces and hyphens. A
    // call matches when either SIP URI holds those digits right before an '@'. So "(12) 3-4"
    // becomes "1234", which matches "sip:001234@x", because any digits before the match are
    // allowed.
    val _sql: String = "SELECT * FROM call_metadata WHERE EXISTS (SELECT 1 FROM user_numbers AS n WHERE n.contact_id = ? AND (from_sip_uri LIKE '%' || replace(replace(replace(replace(n.normalized_number, '(', ''), ')', ''), ' ', ''), '-', '') || '@%' OR to_sip_uri LIKE '%' || replace(replace(replace(replace(n.normalized_number, '(', ''), ')', ''), ' ', ''), '-', '') || '@%')) ORDER BY start_ts_millis DESC"
    return performSuspending(__db, true, false) { _connection ->
      queryCallLogs(_connection, _sql) { it.bindLong(1, contactId) }
    }
  }

  public override suspend fun getMissedCallsCountAfterTs(tsMillis: Long, notAnsweredReasonCode: Int): Int {
    // Counts only rows whose reason equals the given code and that started strictly after
    // tsMillis. A call starting exactly at tsMillis is not counted.
    val _sql: String = "SELECT COUNT(*) FROM call_metadata WHERE reason = ? AND start_ts_millis > ?"
    return performSuspending(__db, true, false) { _connection ->
      queryInt(_connection, _sql) {
        it.bindLong(1, notAnsweredReasonCode.toLong())
        it.bindLong(2, tsMillis)
      }
    }
  }

  public override suspend fun insertConference(entity: ConferenceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfConferenceEntity.insert(_connection, entity)
  }

  public override suspend fun getAllConferences(): List<ConferenceEntity> {
    // Rows come back in no guaranteed order.
    val _sql: String = "SELECT * FROM local_conferences"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfFirstCallId: Int = getColumnIndexOrThrow(_stmt, "first_call_id")
        val _cursorIndexOfSecondCallId: Int = getColumnIndexOrThrow(_stmt, "second_call_id")
        val _cursorIndexOfStartTsMillis: Int = getColumnIndexOrThrow(_stmt, "start_ts_millis")
        val _cursorIndexOfEndTsMillis: Int = getColumnIndexOrThrow(_stmt, "end_ts_millis")
        val _result: MutableList<ConferenceEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(ConferenceEntity(
            id = _stmt.getText(_cursorIndexOfId),
            firstCallId = textOrNull(_stmt, _cursorIndexOfFirstCallId),
            secondCallId = textOrNull(_stmt, _cursorIndexOfSecondCallId),
            startTsMillis = _stmt.getLong(_cursorIndexOfStartTsMillis),
            endTsMillis = longOrNull(_stmt, _cursorIndexOfEndTsMillis),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteConference(conferenceId: String) {
    val _sql: String = "DELETE FROM local_conferences WHERE id = ?"
    // Removes only the conference row, leaving its call logs in place.
    // deleteConferenceWithAssociatedCallLogs removes both.
    performSuspending(__db, false, true) { _connection -> execute(_connection, _sql) { it.bindText(1, conferenceId) } }
  }

  public override suspend fun updateConferenceEndTime(conferenceId: String, endTsMillis: Long) {
    val _sql: String = "UPDATE local_conferences SET end_ts_millis = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      execute(_connection, _sql) {
        it.bindLong(1, endTsMillis)
        it.bindText(2, conferenceId)
      }
    }
  }

  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM call_metadata"
    // This query matches getCallLogCount, but it suspends instead of blocking.
    return performSuspending(__db, true, false) { _connection -> queryInt(_connection, _sql) {} }
  }

  /**
   * Runs the interface's default body in one transaction, so the conferences and their call logs
   * go together or not at all.
   */
  public override suspend fun deleteIncompleteConferencesAndAssociatedCallLogs(): Unit =
      performInTransactionSuspending(__db) {
    super@CallLogDao_Impl.deleteIncompleteConferencesAndAssociatedCallLogs()
  }

  public override suspend fun deleteConferenceWithAssociatedCallLogs(conference: ConferenceEntity): Unit =
      performInTransactionSuspending(__db) {
    super@CallLogDao_Impl.deleteConferenceWithAssociatedCallLogs(conference)
  }

  public override suspend fun deleteCallLog(callId: String) {
    val _sql: String = "DELETE FROM call_metadata WHERE call_id = ?"
    performSuspending(__db, false, true) { _connection -> execute(_connection, _sql) { it.bindText(1, callId) } }
  }

  /**
   * This call blocks the calling thread; getCount is the suspending form of the same query.
   */
  public override fun getCallLogCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM call_metadata"
    return performBlocking(__db, true, false) { _connection -> queryInt(_connection, _sql) {} }
  }

  /**
   * The statement is closed even when the bind lambda or step throws. Any error still reaches the
   * caller.
   */
  private fun execute(_connection: androidx.sqlite.SQLiteConnection, _sql: String, bind: (SQLiteStatement) -> Unit) {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun queryInt(_connection: androidx.sqlite.SQLiteConnection, _sql: String, bind: (SQLiteStatement) -> Unit): Int {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      // COUNT(*) always returns one row, and the 0 covers only a missing row. The Long result is
      // narrowed to Int.
      return if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    } finally {
      _stmt.close()
    }
  }

  private fun queryCallLogs(_connection: androidx.sqlite.SQLiteConnection, _sql: String, bind: (SQLiteStatement) -> Unit): List<CallLog> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      // Column positions are looked up by name once before the loop, so the column order of SELECT
      // * does not matter. A missing column throws here before any row is read.
      val _cursorIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "call_id")
      val _cursorIndexOfFromSipUri: Int = getColumnIndexOrThrow(_stmt, "from_sip_uri")
      val _cursorIndexOfToSipUri: Int = getColumnIndexOrThrow(_stmt, "to_sip_uri")
      val _cursorIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
      val _cursorIndexOfStartTsMillis: Int = getColumnIndexOrThrow(_stmt, "start_ts_millis")
      val _cursorIndexOfEndTsMillis: Int = getColumnIndexOrThrow(_stmt, "end_ts_millis")
      val _cursorIndexOfConnectTsMillis: Int = getColumnIndexOrThrow(_stmt, "connect_ts_millis")
      val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
      val _cursorIndexOfAudioQualityScore: Int = getColumnIndexOrThrow(_stmt, "audio_quality_score")
      val _cursorIndexOfUserRating: Int = getColumnIndexOrThrow(_stmt, "user_rating")
      val _cursorIndexOfSentDtmfs: Int = getColumnIndexOrThrow(_stmt, "sent_dtmfs")
      val _cursorIndexOfLastSipCode: Int = getColumnIndexOrThrow(_stmt, "last_sip_code")
      val _cursorIndexOfIsPossibleSpam: Int = getColumnIndexOrThrow(_stmt, "is_possible_spam")
      val _cursorIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
      val _result: MutableList<CallLog> = mutableListOf()
      while (_stmt.step()) {
        _result.add(CallLog(
          callId = _stmt.getText(_cursorIndexOfCallId),
          fromSipUri = _stmt.getText(_cursorIndexOfFromSipUri),
          toSipUri = _stmt.getText(_cursorIndexOfToSipUri),
          direction = _stmt.getLong(_cursorIndexOfDirection).toInt(),
          startTsMillis = _stmt.getLong(_cursorIndexOfStartTsMillis),
          endTsMillis = longOrNull(_stmt, _cursorIndexOfEndTsMillis),
          connectTsMillis = longOrNull(_stmt, _cursorIndexOfConnectTsMillis),
          status = longOrNull(_stmt, _cursorIndexOfStatus)?.toInt(),
          audioQualityScore = _stmt.getDouble(_cursorIndexOfAudioQualityScore),
          userRating = longOrNull(_stmt, _cursorIndexOfUserRating)?.toByte(),
          sentDtmfs = textOrNull(_stmt, _cursorIndexOfSentDtmfs),
          lastSipCode = longOrNull(_stmt, _cursorIndexOfLastSipCode)?.toShort(),
          isPossibleSpam = longOrNull(_stmt, _cursorIndexOfIsPossibleSpam)?.let { it != 0L },
          reason = longOrNull(_stmt, _cursorIndexOfReason)?.toInt(),
        ))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Maps a null Kotlin value to SQL NULL, so a coalesce in update keeps the stored column.
     */
    internal fun bindNullable(_stmt: SQLiteStatement, index: Int, value: Long?) {
      if (value == null) _stmt.bindNull(index) else _stmt.bindLong(index, value)
    }

    /**
     * The NULL check comes first because getLong on a NULL column gives 0 instead of null.
     */
    internal fun longOrNull(_stmt: SQLiteStatement, index: Int): Long? = if (_stmt.isNull(index)) null else _stmt.getLong(index)

    internal fun textOrNull(_stmt: SQLiteStatement, index: Int): String? = if (_stmt.isNull(index)) null else _stmt.getText(index)
  }
}
