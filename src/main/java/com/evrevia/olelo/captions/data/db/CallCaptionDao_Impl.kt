/*
 * Implements CallCaptionDao with Room's connection API. Each query gets a connection from
 * performSuspending, then prepares, binds, steps and closes its own statement. Writes ask for a
 * writable connection inside a transaction, and the read asks for a read-only one without a
 * transaction. replaceItemsWithCallId runs the interface's default body inside
 * performInTransactionSuspending, so all of its steps share one transaction.
 */
package com.evrevia.olelo.captions.data.db

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import common.CallCaptionEntity
import kotlin.reflect.KClass

/** The CallCaptionDao that Room's processor would generate, in its style. */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CallCaptionDao_Impl(
  __db: RoomDatabase,
) : CallCaptionDao {
  private val __db: RoomDatabase = __db

  /**
   * Binds each entity's fields for the insert; its SQL lives in CallCaptionInsertAdapter.
   */
  private val __insertAdapterOfCallCaptionEntity: CallCaptionInsertAdapter = CallCaptionInsertAdapter()

  /**
   * The whole list goes in within one transaction, so an exception partway through rolls back
   * every row. An empty list writes nothing.
   */
  public override suspend fun insertItems(items: List<CallCaptionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCallCaptionEntity.insert(_connection, items)
  }

  public override suspend fun deleteByCallId(callId: String) {
    val _sql: String = "DELETE FROM call_captions WHERE call_id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Statement parameters are 1-based, so index 1 is the single placeholder.
        _stmt.bindText(1, callId)
        _stmt.step()
      } finally {
        // Closing in finally releases the statement even when binding or stepping throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getByCallId(callId: String): List<CallCaptionEntity> {
    val _sql: String = "SELECT * FROM call_captions WHERE call_id = ?"
    // Read-only and outside a transaction, unlike the two writes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, callId)
        // Column positions are looked up by name once, before any row is read. A column missing
        // from the result throws here rather than reading the wrong field.
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "call_id")
        val _cursorIndexOfTimestampMillis: Int = getColumnIndexOrThrow(_stmt, "timestamp_millis")
        val _cursorIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "duration_seconds")
        val _cursorIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _cursorIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _cursorIndexOfChannel: Int = getColumnIndexOrThrow(_stmt, "channel")
        val _cursorIndexOfTurnId: Int = getColumnIndexOrThrow(_stmt, "turn_id")
        val _cursorIndexOfTseq: Int = getColumnIndexOrThrow(_stmt, "tseq")
        val _result: MutableList<CallCaptionEntity> = mutableListOf()
        // step returns true once for each row. With no ORDER BY, rows come in the order SQLite
        // yields them, and a call id with no captions gives an empty list.
        while (_stmt.step()) {
          _result.add(CallCaptionEntity(
            id = _stmt.getLong(_cursorIndexOfId),
            callId = _stmt.getText(_cursorIndexOfCallId),
            timestampMillis = _stmt.getLong(_cursorIndexOfTimestampMillis),
            durationSeconds = _stmt.getLong(_cursorIndexOfDurationSeconds),
            type = _stmt.getLong(_cursorIndexOfType),
            value = _stmt.getText(_cursorIndexOfValue),
            channel = _stmt.getLong(_cursorIndexOfChannel),
            turnId = _stmt.getLong(_cursorIndexOfTurnId),
            tseq = _stmt.getLong(_cursorIndexOfTseq),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun replaceItemsWithCallId(callId: String, newItems: List<CallCaptionEntity>): Unit =
      performInTransactionSuspending(__db) {
    // The super call runs the interface's own implementation, with the transaction opened around
    // it.
    super@CallCaptionDao_Impl.replaceItemsWithCallId(callId, newItems)
  }

  public companion object {
    /**
     * The entity needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
