/*
 * Implements the spam override DAO on Room's connection API. Each query prepares a statement on
 * the connection that performSuspending lends, binds arguments by position, steps it and closes it
 * in finally. Reads run read-only and outside a transaction, while writes run on a writable
 * connection inside one. Rows are overrides for a number and an is_spam flag, each with a start
 * and an optional end timestamp. isOverridden counts a row with no end as open.
 */
package com.evrevia.olelo.spam

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evrevia.olelo.captions.data.db.SpamIndicatorOverride
import kotlin.reflect.KClass

/** The SpamIndicatorOverrideDao that Room's processor would generate, in its style. */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SpamIndicatorOverrideDao_Impl(
  __db: RoomDatabase,
) : SpamIndicatorOverrideDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfSpamIndicatorOverride: EntityInsertAdapter<SpamIndicatorOverride> = object : EntityInsertAdapter<SpamIndicatorOverride>() {
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. Because of OR
    // FAIL, an insert that hits an existing id fails with an error instead of replacing that row.
    protected override fun createQuery(): String = "INSERT OR FAIL INTO `spam_indicator_override` (`id`,`start_ts_millis`,`end_ts_millis`,`number`,`is_spam`) VALUES (nullif(?, 0),?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SpamIndicatorOverride) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.startTsMillis)
      // A null end timestamp is stored as SQL NULL.
      val _tmpEndTsMillis: Long? = entity.endTsMillis
      if (_tmpEndTsMillis == null) statement.bindNull(3) else statement.bindLong(3, _tmpEndTsMillis)
      statement.bindText(4, entity.number)
      statement.bindBoolean(5, entity.isSpam)
    }
  }

  public override suspend fun exists(number: String, isSpam: Boolean): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT * FROM spam_indicator_override WHERE number = ? AND is_spam = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, number)
        _stmt.bindBoolean(2, isSpam)
        // EXISTS always yields one row, so step() is true and getBoolean(0) reads its 0 or 1.
        _stmt.step() && _stmt.getBoolean(0)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rowid of the inserted row.
   */
  public override suspend fun insert(blockedNumber: SpamIndicatorOverride): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSpamIndicatorOverride.insertAndReturnId(_connection, blockedNumber)
  }

  public override suspend fun updatedEndTsMillis(number: String, isSpam: Boolean, endTsMillis: Long): Int {
    val _sql: String = "UPDATE spam_indicator_override SET end_ts_millis = ? WHERE number = ? AND is_spam = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, endTsMillis)
        _stmt.bindText(2, number)
        _stmt.bindBoolean(3, isSpam)
        _stmt.step()
        // Returns how many rows this UPDATE changed, which is 0 when no row matches the number and
        // flag.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun isOverridden(number: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT * FROM spam_indicator_override WHERE number = ? AND end_ts_millis IS NULL)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, number)
        _stmt.step() && _stmt.getBoolean(0)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the interface's own upsert body inside one transaction, so all of its steps commit
   * together or not at all.
   */
  public override suspend fun upsert(entity: SpamIndicatorOverride): Unit = performInTransactionSuspending(__db) {
    super@SpamIndicatorOverrideDao_Impl.upsert(entity)
  }

  public override suspend fun updateTsMillisIfNewer(number: String, isSpam: Boolean, tsMillis: Long): Int {
    // Moves the start only of the row or rows holding the latest start for this number and flag,
    // and only when tsMillis is at or after that start. With starts 100 and 200, ts 250 sets the
    // 200 row to 250 and returns 1. With the same rows, ts 150 changes nothing and returns 0.
    val _sql: String = """
            UPDATE spam_indicator_override
            SET start_ts_millis = ?
            WHERE number = ?
              AND is_spam = ?
              AND start_ts_millis = (
                SELECT MAX(start_ts_millis)
                FROM spam_indicator_override
                WHERE number = ? AND is_spam = ?
              )
              AND start_ts_millis <= ?
        """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // number and isSpam are bound twice: placeholders 2 and 3 feed the outer WHERE, 4 and 5
        // the subquery, and 6 the final comparison.
        _stmt.bindLong(1, tsMillis)
        _stmt.bindText(2, number)
        _stmt.bindBoolean(3, isSpam)
        _stmt.bindText(4, number)
        _stmt.bindBoolean(5, isSpam)
        _stmt.bindLong(6, tsMillis)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
