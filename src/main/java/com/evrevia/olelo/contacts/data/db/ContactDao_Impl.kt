/*
 * Runs the SQL for stored contacts through Room's connection API. Inserts skip rows that would
 * break a constraint, updates and deletes work by id or by source, and reads of
 * contact_with_number_view become ContactRow objects. Each suspend method runs through
 * performSuspending, with the read-only flag true for queries and false for writes, and always
 * inside a transaction. insertContactsWithNumbers instead wraps the interface's default body in
 * one transaction. Every read goes through queryRows and every write through execute; each of them
 * prepares, binds, steps and closes its statement.
 */
package com.evrevia.olelo.contacts.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evrevia.olelo.contacts.data.UserContactSource
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import o.ContactEntity
import o.UserNumberEntity
import shared.ContactRow

/** The ContactDao that Room's processor would generate, in its style. */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ContactDao_Impl(
  __db: RoomDatabase,
) : ContactDao {
  /**
   * Statements are prepared only on connections that performSuspending, createFlow or
   * performInTransactionSuspending hand out for one call. None is kept between calls.
   */
  private val __db: RoomDatabase = __db

  /**
   * The fourteen columns of the INSERT are bound in the same order by bind below, so a new column
   * means changing both the list and the indices. OR IGNORE skips a row that would break a
   * constraint, such as an id that is already stored, and leaves the stored row unchanged.
   */
  private val __insertAdapterOfContactEntity: EntityInsertAdapter<ContactEntity> = object : EntityInsertAdapter<ContactEntity>() {
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `user_contacts` (`id`,`display_name`,`given_name`,`family_name`,`org_name`,`favorite_flag`,`favorite_flag_editable`,`lookup_uri`,`lookup_uri_editable`,`thumbnail_uri`,`thumbnail_uri_editable`,`picture_uri`,`picture_uri_editable`,`source`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Nullable text goes through the companion's bindText so that it is stored as SQL NULL.
    // Booleans are stored as 1 or 0. source is stored by its enum name, and queryRows reads it
    // back with valueOf, so renaming a UserContactSource constant makes old rows fail to load.
    protected override fun bind(statement: SQLiteStatement, entity: ContactEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.displayName)
      bindText(statement, 3, entity.givenName)
      bindText(statement, 4, entity.familyName)
      bindText(statement, 5, entity.orgName)
      statement.bindBoolean(6, entity.favoriteFlag)
      statement.bindBoolean(7, entity.favoriteFlagEditable)
      bindText(statement, 8, entity.lookupUri)
      statement.bindBoolean(9, entity.lookupUriEditable)
      bindText(statement, 10, entity.thumbnailUri)
      statement.bindBoolean(11, entity.thumbnailUriEditable)
      bindText(statement, 12, entity.pictureUri)
      statement.bindBoolean(13, entity.pictureUriEditable)
      statement.bindText(14, entity.source.name)
    }
  }

  private val __insertAdapterOfUserNumberEntity: UserNumberInsertionAdapter = UserNumberInsertionAdapter()

  /**
   * ORDER BY puts favourites first, because flag 1 sorts before 0, and then sorts names
   * alphabetically. The flow runs the query when it is collected and again each time Room
   * invalidates the view; the true flag runs each query in a transaction.
   */
  public override fun observeContacts(): Flow<List<ContactRow>> {
    val _sql: String = "SELECT * FROM contact_with_number_view ORDER BY favorite_flag DESC, display_name ASC"
    return createFlow(__db, true, arrayOf("contact_with_number_view")) { _connection ->
      queryRows(_connection, _sql) {}
    }
  }

  /**
   * Returns every view row whose contact_id matches, or an empty list when none does.
   */
  public override suspend fun getContactWithNumbers(contactId: Long): List<ContactRow> {
    val _sql: String = "SELECT * FROM contact_with_number_view WHERE contact_id = ?"
    return performSuspending(__db, true, true) { _connection ->
      queryRows(_connection, _sql) { it.bindLong(1, contactId) }
    }
  }

  /**
   * Adds one ? per number to the IN list and binds them in order from index 1; for example, two
   * numbers give IN (?,?). An empty list gives IN (), which SQLite accepts and which matches
   * nothing. The match is on normalized_number, so the strings passed must be in that stored form.
   * DISTINCT drops a view row that several of the given numbers would otherwise return twice.
   */
  public override suspend fun findContactsByPhoneNumbers(phoneNumbers: List<String>): List<ContactRow> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT DISTINCT c.* FROM contact_with_number_view AS c INNER JOIN user_numbers AS n ON c.contact_id = n.contact_id WHERE n.normalized_number IN (")
    appendPlaceholders(_stringBuilder, phoneNumbers.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, true) { _connection ->
      queryRows(_connection, _sql) { _stmt -> phoneNumbers.forEachIndexed { _i, _item -> _stmt.bindText(_i + 1, _item) } }
    }
  }

  /**
   * Writes the whole list in one transaction. Contacts whose id is already stored are skipped, not
   * updated.
   */
  public override suspend fun insertContacts(contacts: List<ContactEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContactEntity.insert(_connection, contacts)
  }

  public override suspend fun insertUserNumbers(numbers: List<UserNumberEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserNumberEntity.insert(_connection, numbers)
  }

  /**
   * super runs ContactDao's default body inside this transaction, so its inserts are committed
   * together, or all rolled back if any of them throws.
   */
  public override suspend fun insertContactsWithNumbers(contacts: List<ContactEntity>, allNumbers: List<UserNumberEntity>): Unit =
      performInTransactionSuspending(__db) {
    super@ContactDao_Impl.insertContactsWithNumbers(contacts, allNumbers)
  }

  /**
   * Changes only favorite_flag. An unknown id updates no row and raises no error.
   */
  public override suspend fun updateFavoriteStatus(contactId: Long, favoriteStatus: Boolean) {
    val _sql: String = "UPDATE user_contacts SET favorite_flag = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      execute(_connection, _sql) {
        it.bindBoolean(1, favoriteStatus)
        it.bindLong(2, contactId)
      }
    }
  }

  /**
   * Builds its placeholders the same way as findContactsByPhoneNumbers. Ids that are not stored
   * are ignored.
   */
  public override suspend fun deleteContacts(contactIds: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM user_contacts WHERE id IN (")
    appendPlaceholders(_stringBuilder, contactIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      execute(_connection, _sql) { _stmt -> contactIds.forEachIndexed { _i, _item -> _stmt.bindLong(_i + 1, _item) } }
    }
  }

  /**
   * Matches on the enum name, the form in which the insert adapter stores it; for example, DEVICE
   * deletes every row stored with source DEVICE.
   */
  public override suspend fun deleteContactsBySource(source: UserContactSource) {
    val _sql: String = "DELETE FROM user_contacts WHERE source = ?"
    performSuspending(__db, false, true) { _connection -> execute(_connection, _sql) { it.bindText(1, source.name) } }
  }

  /**
   * Steps once, which is enough for UPDATE and DELETE because they return no rows. The close in
   * finally runs even when bind or step throws.
   */
  private fun execute(_connection: SQLiteConnection, _sql: String, bind: (SQLiteStatement) -> Unit) {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Column indices are looked up by name once, before stepping. getColumnIndexOrThrow throws if
   * the view lacks a column, so renaming any of these view columns breaks every read here. Fields
   * that may be null are read through textOrNull; the others are read directly with getText,
   * getLong or getBoolean.
   */
  private fun queryRows(_connection: SQLiteConnection, _sql: String, bind: (SQLiteStatement) -> Unit): List<ContactRow> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      val _cursorIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contact_id")
      val _cursorIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
      val _cursorIndexOfOrganization: Int = getColumnIndexOrThrow(_stmt, "org_name")
      val _cursorIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite_flag")
      val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "favorite_flag_editable")
      val _cursorIndexOfLookupKey: Int = getColumnIndexOrThrow(_stmt, "lookup_uri")
      val _cursorIndexOfThumbnailUri: Int = getColumnIndexOrThrow(_stmt, "thumbnail_uri")
      val _cursorIndexOfThumbnailFlag: Int = getColumnIndexOrThrow(_stmt, "thumbnail_uri_editable")
      val _cursorIndexOfPhotoUri: Int = getColumnIndexOrThrow(_stmt, "picture_uri")
      val _cursorIndexOfPhotoFlag: Int = getColumnIndexOrThrow(_stmt, "picture_uri_editable")
      val _cursorIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
      val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "number_value")
      val _cursorIndexOfPhoneType: Int = getColumnIndexOrThrow(_stmt, "number_type")
      val _cursorIndexOfIsBlocked: Int = getColumnIndexOrThrow(_stmt, "is_blocked")
      val _result: MutableList<ContactRow> = mutableListOf()
      // step returns false after the last row, so a query with no matches yields an empty list.
      while (_stmt.step()) {
        _result.add(ContactRow(
          contactId = _stmt.getLong(_cursorIndexOfContactId),
          displayName = _stmt.getText(_cursorIndexOfDisplayName),
          organization = textOrNull(_stmt, _cursorIndexOfOrganization),
          isFavorite = _stmt.getBoolean(_cursorIndexOfIsFavorite),
          isPrimary = _stmt.getBoolean(_cursorIndexOfIsPrimary),
          lookupKey = textOrNull(_stmt, _cursorIndexOfLookupKey),
          thumbnailUri = textOrNull(_stmt, _cursorIndexOfThumbnailUri),
          thumbnailFlag = _stmt.getBoolean(_cursorIndexOfThumbnailFlag),
          photoUri = textOrNull(_stmt, _cursorIndexOfPhotoUri),
          photoFlag = _stmt.getBoolean(_cursorIndexOfPhotoFlag),
          source = UserContactSource.valueOf(_stmt.getText(_cursorIndexOfSource)),
          phoneNumber = _stmt.getText(_cursorIndexOfPhoneNumber),
          phoneType = textOrNull(_stmt, _cursorIndexOfPhoneType),
          isBlocked = _stmt.getBoolean(_cursorIndexOfIsBlocked),
        ))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Lists no type converters, because every field is bound as text, long or boolean, with source
     * stored through its name.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Binds SQL NULL for a null value, since SQLiteStatement.bindText takes only a non-null
     * String.
     */
    private fun bindText(_stmt: SQLiteStatement, index: Int, value: String?) {
      if (value == null) _stmt.bindNull(index) else _stmt.bindText(index, value)
    }

    /**
     * isNull is checked first because getText returns a non-null String.
     */
    private fun textOrNull(_stmt: SQLiteStatement, index: Int): String? = if (_stmt.isNull(index)) null else _stmt.getText(index)
  }
}
