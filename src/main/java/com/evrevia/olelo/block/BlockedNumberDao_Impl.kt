/*
 * Keeps blocked numbers as rows with a start and an optional end time. insert opens a block, and
 * updatedEndTsMillis closes the ones still open for a number. getAll and isBlocked look only at
 * open blocks, while isBlockedSince asks whether a block covered a given moment. Writes run on a
 * writable connection inside a transaction and reads on a read-only one. Every statement is
 * prepared and closed within its own call. Unblocking sets an end time and keeps the row, so past
 * blocks stay answerable by time.
 */
package com.evrevia.olelo.block

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import o.BlockedNumberEntity

/**
 * BlockedNumberDao over the blocked_number table, in the style of Room's generated DAOs. A block
 * is in force from start_ts_millis until end_ts_millis; a null end means it still is.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class BlockedNumberDao_Impl(
  __db: RoomDatabase,
) : BlockedNumberDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfBlockedNumberEntity: EntityInsertAdapter<BlockedNumberEntity> = object : EntityInsertAdapter<BlockedNumberEntity>() {
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id. Any other id is
    // stored as given, and OR ABORT makes a clash with an existing id throw.
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `blocked_number` (`id`,`start_ts_millis`,`end_ts_millis`,`number`) VALUES (nullif(?, 0),?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BlockedNumberEntity) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startTsMillis)
      val _tmpEndTsMillis: Long? = entity.endTsMillis
      // A null end time is stored as SQL NULL, which marks the block as still open for every query
      // below.
      if (_tmpEndTsMillis == null) statement.bindNull(3) else statement.bindLong(3, _tmpEndTsMillis)
      statement.bindText(4, entity.number)
    }
  }

  /**
   * Returns the id of the new row, which is the SQLite-assigned one when the entity's id was 0.
   */
  public override suspend fun insert(blockedNumber: BlockedNumberEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBlockedNumberEntity.insertAndReturnId(_connection, blockedNumber)
  }

  public override suspend fun updatedEndTsMillis(number: String, endTsMillis: Long): Int {
    // Only open blocks are closed, and the call returns the changed row count. It gives 1 after
    // closing one open block and 0 when the number had none, so a repeated call never overwrites
    // an earlier end time.
    val _sql: String = "UPDATE blocked_number SET end_ts_millis = ? WHERE number = ? AND end_ts_millis IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, endTsMillis)
        _stmt.bindText(2, number)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<BlockedNumberEntity> {
    // Returns open blocks only, newest start first. The result is an empty list when nothing is
    // blocked.
    val _sql: String = "SELECT * FROM blocked_number WHERE end_ts_millis IS NULL ORDER BY start_ts_millis DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfStartTsMillis: Int = getColumnIndexOrThrow(_stmt, "start_ts_millis")
        val _cursorIndexOfEndTsMillis: Int = getColumnIndexOrThrow(_stmt, "end_ts_millis")
        val _cursorIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _result: MutableList<BlockedNumberEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(BlockedNumberEntity(
            id = _stmt.getLong(_cursorIndexOfId),
            startTsMillis = _stmt.getLong(_cursorIndexOfStartTsMillis),
            endTsMillis = if (_stmt.isNull(_cursorIndexOfEndTsMillis)) null else _stmt.getLong(_cursorIndexOfEndTsMillis),
            number = _stmt.getText(_cursorIndexOfNumber),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun isBlocked(number: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM blocked_number WHERE number = ? AND end_ts_millis IS NULL)"
    return queryBoolean(_sql) { it.bindText(1, number) }
  }

  public override suspend fun isBlockedSince(number: String, tsMillis: Long): Boolean {
    // A block counts when it started at or before tsMillis and had not ended by then. For start
    // 100 and end 200, tsMillis 100 and 150 give true, while 200 gives false.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM blocked_number WHERE number = ? AND start_ts_millis <= ? AND (end_ts_millis IS NULL OR end_ts_millis > ?))"
    return queryBoolean(_sql) {
      it.bindText(1, number)
      it.bindLong(2, tsMillis)
      it.bindLong(3, tsMillis)
    }
  }

  private suspend fun queryBoolean(_sql: String, bind: (SQLiteStatement) -> Unit): Boolean = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      // EXISTS always yields one row holding 0 or 1. The step() check makes the result false if no
      // row comes back.
      _stmt.step() && _stmt.getBoolean(0)
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * All columns are longs or text, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
