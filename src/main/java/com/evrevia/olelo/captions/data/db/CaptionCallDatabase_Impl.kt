/*
 * Implements the Room database for call captions, call history, conferences, blocked numbers, spam
 * overrides and contacts. The open delegate creates the schema on a fresh file, checks an existing
 * file against the expected tables, FTS table and views, and rebuilds the caption search triggers
 * around migrations. The invalidation tracker is told which table writes should notify observers
 * of the FTS table and of the two views. Each DAO is built lazily and receives this database
 * instance, so all DAOs share one set of connections and one tracker. When Room opens the
 * database, onOpen enables foreign keys before the tracker is set up on the connection.
 */
package com.evrevia.olelo.captions.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegate.ValidationResult
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.FtsTableInfo
import androidx.room.util.TableInfo
import androidx.room.util.ViewInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.evrevia.olelo.block.BlockedNumberDao
import com.evrevia.olelo.block.BlockedNumberDao_Impl
import com.evrevia.olelo.callhistory.data.db.CallLogDao
import com.evrevia.olelo.callhistory.data.db.CallLogDao_Impl
import com.evrevia.olelo.contacts.data.db.ContactDao
import com.evrevia.olelo.contacts.data.db.ContactDao_Impl
import com.evrevia.olelo.spam.SpamIndicatorOverrideDao
import com.evrevia.olelo.spam.SpamIndicatorOverrideDao_Impl
import kotlin.reflect.KClass

/**
 * Unchecked casts and underscore-prefixed local names occur throughout the class, so both warnings
 * are silenced at class level.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CaptionCallDatabase_Impl : CaptionCallDatabase() {
  /**
   * The DAO is built on the first getCallCaptionDao call and then reused. Kotlin's default lazy is
   * synchronized, so concurrent first callers still share one instance.
   */
  private val _callCaptionDao: Lazy<CallCaptionDao> = kotlin.lazy {
      CallCaptionDao_Impl(this)
  }

  /**
   * Uses the same lazy pattern, so every getCallLogDao caller shares one instance bound to this
   * database.
   */
  private val _callLogDao: Lazy<CallLogDao> = kotlin.lazy {
      CallLogDao_Impl(this)
  }

  /**
   * Built lazily on the first getBlockedNumberDao call and shared afterwards.
   */
  private val _blockedNumberDao: Lazy<BlockedNumberDao> = kotlin.lazy {
      BlockedNumberDao_Impl(this)
  }

  /**
   * Built lazily on the first getSpamIndicatorOverrideDao call and shared afterwards.
   */
  private val _spamIndicatorOverrideDao: Lazy<SpamIndicatorOverrideDao> = kotlin.lazy {
      SpamIndicatorOverrideDao_Impl(this)
  }

  /**
   * Built lazily on the first getContactDao call and shared afterwards.
   */
  private val _contactDao: Lazy<ContactDao> = kotlin.lazy {
      ContactDao_Impl(this)
  }

  /**
   * Room calls this once when it builds the database. The result decides which observers are
   * invalidated when a table changes, including observers of the FTS table and of the views, which
   * are never written directly.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val shadowsMap: MutableMap<String, String> = mutableMapOf()
    // Maps the FTS table to its content table. An observer of call_captions_fts is therefore
    // resolved to call_captions, whose writes are the only thing that changes the index, through
    // the sync triggers.
    shadowsMap.put("call_captions_fts", "call_captions")
    val viewTablesMap: MutableMap<String, Set<String>> = mutableMapOf()
    val conferenceViewTables: MutableSet<String> = mutableSetOf()
    conferenceViewTables.add("local_conferences")
    conferenceViewTables.add("call_metadata")
    // An observer of the conference view is notified when either base table changes. For example,
    // updating end_ts_millis on a call_metadata row invalidates queries on
    // local_conference_with_logs_view.
    viewTablesMap.put("local_conference_with_logs_view", conferenceViewTables)
    val contactViewTables: MutableSet<String> = mutableSetOf()
    contactViewTables.add("blocked_number")
    contactViewTables.add("user_contacts")
    contactViewTables.add("user_numbers")
    // blocked_number is listed because the view's is_blocked column reads it. Blocking a number
    // changes view rows even though no contact or number row was written.
    viewTablesMap.put("contact_with_number_view", contactViewTables)
    // The names listed here are the tracked tables, and each must name a real table. The views are
    // left out because the map above resolves them. A new table added to the schema also needs an
    // entry here, or its observers are never notified.
    return InvalidationTracker(this, shadowsMap, viewTablesMap, "call_captions", "call_captions_fts", "call_metadata", "local_conferences", "blocked_number", "spam_indicator_override", "user_contacts", "user_numbers")
  }

  /**
   * Returns the callbacks Room uses to create, validate and migrate the file. The first argument
   * is the schema version. The first hash must equal the one written into room_master_table below,
   * because Room compares the stored hash on open to tell whether the schema matches.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5, "e33f5d2254f3f67e69949e140d2d7c7b", "9f3015f0fc575fa07bc6e219e8da467c") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Deleting a call_metadata row cascades to its captions, but only while foreign keys are
        // enabled in onOpen. For example, deleting call X removes every caption with call_id X,
        // and the BEFORE DELETE trigger also clears their index entries. The table is created
        // before call_metadata, which SQLite allows because foreign keys are only checked when
        // rows are written.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `call_captions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `call_id` TEXT NOT NULL, `timestamp_millis` INTEGER NOT NULL, `duration_seconds` INTEGER NOT NULL, `type` INTEGER NOT NULL, `value` TEXT NOT NULL, `channel` INTEGER NOT NULL, `turn_id` INTEGER NOT NULL, `tseq` INTEGER NOT NULL, FOREIGN KEY(`call_id`) REFERENCES `call_metadata`(`call_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // This external-content FTS4 table stores only the index and reads value from
        // call_captions by matching docid to rowid. Nothing updates the index automatically, which
        // is why the four triggers follow.
        connection.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `call_captions_fts` USING FTS4(`value` TEXT NOT NULL, content=`call_captions`)")
        // The old index entry is removed before the update, while the old value is still readable
        // from the content table. The AFTER UPDATE trigger then indexes the new value. For
        // example, changing row 7 from "hello" to "help" drops the tokens under docid 7 and
        // reindexes them.
        connection.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_call_captions_fts_BEFORE_UPDATE BEFORE UPDATE ON `call_captions` BEGIN DELETE FROM `call_captions_fts` WHERE `docid`=OLD.`rowid`; END")
        // The index entry must be removed before the content row disappears, because deleting from
        // an external-content FTS4 table needs the original text to know which tokens to drop.
        connection.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_call_captions_fts_BEFORE_DELETE BEFORE DELETE ON `call_captions` BEGIN DELETE FROM `call_captions_fts` WHERE `docid`=OLD.`rowid`; END")
        // Second half of the update pair: the new value is indexed under the same rowid once the
        // row holds it.
        connection.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_call_captions_fts_AFTER_UPDATE AFTER UPDATE ON `call_captions` BEGIN INSERT INTO `call_captions_fts`(`docid`, `value`) VALUES (NEW.`rowid`, NEW.`value`); END")
        // Runs after the insert so the row's autoincrement rowid is known and can be used as the
        // docid.
        connection.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_call_captions_fts_AFTER_INSERT AFTER INSERT ON `call_captions` BEGIN INSERT INTO `call_captions_fts`(`docid`, `value`) VALUES (NEW.`rowid`, NEW.`value`); END")
        // call_id is a text primary key supplied by the caller. Every column that is not marked
        // NOT NULL may be left empty when the row is inserted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `call_metadata` (`call_id` TEXT NOT NULL, `from_sip_uri` TEXT NOT NULL, `to_sip_uri` TEXT NOT NULL, `direction` INTEGER NOT NULL, `start_ts_millis` INTEGER NOT NULL, `end_ts_millis` INTEGER, `connect_ts_millis` INTEGER, `status` INTEGER, `audio_quality_score` REAL NOT NULL, `user_rating` INTEGER, `sent_dtmfs` TEXT, `last_sip_code` INTEGER, `is_possible_spam` INTEGER, `reason` INTEGER, PRIMARY KEY(`call_id`))")
        // Deleting a call nulls the matching link but keeps the conference row. For example, if
        // call A is deleted, a conference with first_call_id A keeps its second call and gets a
        // NULL first_call_id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `local_conferences` (`id` TEXT NOT NULL, `first_call_id` TEXT, `second_call_id` TEXT, `start_ts_millis` INTEGER NOT NULL, `end_ts_millis` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`first_call_id`) REFERENCES `call_metadata`(`call_id`) ON UPDATE NO ACTION ON DELETE SET NULL , FOREIGN KEY(`second_call_id`) REFERENCES `call_metadata`(`call_id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // No unique constraint exists on number, so the same number can have several rows. The
        // contact view treats a row whose end_ts_millis is NULL as an active block.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_number` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start_ts_millis` INTEGER NOT NULL, `end_ts_millis` INTEGER, `number` TEXT NOT NULL)")
        // Has the same shape as blocked_number plus is_spam. There is no uniqueness on number and
        // no index, so callers decide which of several rows applies.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `spam_indicator_override` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start_ts_millis` INTEGER NOT NULL, `end_ts_millis` INTEGER, `number` TEXT NOT NULL, `is_spam` INTEGER NOT NULL)")
        // id has no AUTOINCREMENT and no default, so callers supply it. The boolean-like flags are
        // stored as NOT NULL integers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_contacts` (`id` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `given_name` TEXT, `family_name` TEXT, `org_name` TEXT, `favorite_flag` INTEGER NOT NULL, `favorite_flag_editable` INTEGER NOT NULL, `lookup_uri` TEXT, `lookup_uri_editable` INTEGER NOT NULL, `thumbnail_uri` TEXT, `thumbnail_uri_editable` INTEGER NOT NULL, `picture_uri` TEXT, `picture_uri_editable` INTEGER NOT NULL, `source` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // The composite key lets one number belong to several contacts, but forbids the same value
        // twice for one contact. Deleting a contact cascades to its numbers while foreign keys are
        // on.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_numbers` (`value` TEXT NOT NULL, `contact_id` INTEGER NOT NULL, `type` TEXT, `normalized_number` TEXT NOT NULL, PRIMARY KEY(`value`, `contact_id`), FOREIGN KEY(`contact_id`) REFERENCES `user_contacts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // contact_id is the second column of the primary key, so that key's index cannot serve
        // lookups by contact_id alone. This index covers the cascade delete and the view's join.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_numbers_contact_id` ON `user_numbers` (`contact_id`)")
        // Lets lookups by normalized number use an index. The primary key starts with value, so it
        // cannot serve this column.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_numbers_normalized_number` ON `user_numbers` (`normalized_number`)")
        // Two LEFT JOINs keep every conference row even when a call link is NULL or points at no
        // row. In that case all of that call's columns are NULL. Rows are ordered by the text id.
        // There is no IF NOT EXISTS, so this runs only on a fresh schema, and the SQL text must
        // match the string checked in onValidateSchema character for character.
        connection.execSQL("CREATE VIEW `local_conference_with_logs_view` AS SELECT conferences.id AS conference_id, conferences.first_call_id AS first_call_id, conferences.second_call_id AS second_call_id, conferences.start_ts_millis AS conference_start_ts, conferences.end_ts_millis AS conference_end_ts, first_call.call_id AS first_call_id_from_call_logs, first_call.from_sip_uri AS first_call_from, first_call.to_sip_uri AS first_call_to, first_call.direction AS first_call_direction, first_call.start_ts_millis AS first_call_start_ts, first_call.end_ts_millis AS first_call_end_ts, first_call.connect_ts_millis AS first_call_connect_ts, first_call.status AS first_call_status, first_call.audio_quality_score AS first_call_audio_quality_score, first_call.user_rating AS first_call_user_rating, first_call.sent_dtmfs AS first_call_sent_dtmfs, first_call.last_sip_code AS first_call_last_sip_code, first_call.is_possible_spam AS first_call_is_possible_spam, first_call.reason AS first_call_reason, second_call.call_id AS second_call_id_from_call_logs, second_call.from_sip_uri AS second_call_from, second_call.to_sip_uri AS second_call_to, second_call.direction AS second_call_direction, second_call.start_ts_millis AS second_call_start_ts, second_call.end_ts_millis AS second_call_end_ts, second_call.connect_ts_millis AS second_call_connect_ts, second_call.status AS second_call_status, second_call.audio_quality_score AS second_call_audio_quality_score, second_call.user_rating AS second_call_user_rating, second_call.sent_dtmfs AS second_call_sent_dtmfs, second_call.last_sip_code AS second_call_last_sip_code, second_call.is_possible_spam AS second_call_is_possible_spam, second_call.reason AS second_call_reason FROM local_conferences AS conferences LEFT JOIN call_metadata AS first_call ON conferences.first_call_id = first_call.call_id LEFT JOIN call_metadata AS second_call ON conferences.second_call_id = second_call.call_id ORDER BY conferences.id")
        // The inner join drops contacts that have no numbers and gives one row per number with the
        // contact columns repeated. For example, a contact with two numbers yields two rows.
        // is_blocked is 1 only when a blocked_number row has number exactly equal to
        // normalized_number and a NULL end_ts_millis.
        connection.execSQL("CREATE VIEW `contact_with_number_view` AS SELECT uc.id AS contact_id, uc.display_name, uc.given_name, uc.family_name, uc.org_name, uc.favorite_flag, uc.favorite_flag_editable, uc.lookup_uri, uc.lookup_uri_editable, uc.thumbnail_uri, uc.thumbnail_uri_editable, uc.picture_uri, uc.picture_uri_editable, uc.source, un.value AS number_value, un.normalized_number as number_normalized, un.type AS number_type, EXISTS (SELECT 1 FROM blocked_number bn WHERE bn.number = un.normalized_number AND bn.end_ts_millis IS NULL) AS is_blocked FROM user_contacts uc JOIN user_numbers un ON uc.id = un.contact_id")
        // Room reads the stored identity hash from this table on later opens to decide whether the
        // schema matches.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one row. The hash must stay identical to
        // the first hash passed to the delegate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e33f5d2254f3f67e69949e140d2d7c7b')")
      }

      // Room uses this when it recreates the schema destructively. Dropping call_captions also
      // removes its triggers, because SQLite drops a table's triggers along with it. The views are
      // dropped last, which SQLite permits even after their base tables are gone.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `call_captions`")
        connection.execSQL("DROP TABLE IF EXISTS `call_captions_fts`")
        connection.execSQL("DROP TABLE IF EXISTS `call_metadata`")
        connection.execSQL("DROP TABLE IF EXISTS `local_conferences`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_number`")
        connection.execSQL("DROP TABLE IF EXISTS `spam_indicator_override`")
        connection.execSQL("DROP TABLE IF EXISTS `user_contacts`")
        connection.execSQL("DROP TABLE IF EXISTS `user_numbers`")
        connection.execSQL("DROP VIEW IF EXISTS `local_conference_with_logs_view`")
        connection.execSQL("DROP VIEW IF EXISTS `contact_with_number_view`")
      }

      // Left empty, so a fresh database starts with no rows in any table.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection): Unit {
        // SQLite leaves foreign key enforcement off on each new connection. Without this line, the
        // CASCADE and SET NULL actions declared above never fire, and orphan captions or numbers
        // remain.
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Recreates the FTS content sync triggers dropped before migrating.
      public override fun onPostMigrate(connection: SQLiteConnection) {
        // These four statements must stay identical to the ones in createAllTables. Otherwise a
        // migrated database keeps its index in sync differently from a freshly created one.
        connection.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_call_captions_fts_BEFORE_UPDATE BEFORE UPDATE ON `call_captions` BEGIN DELETE FROM `call_captions_fts` WHERE `docid`=OLD.`rowid`; END")
        connection.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_call_captions_fts_BEFORE_DELETE BEFORE DELETE ON `call_captions` BEGIN DELETE FROM `call_captions_fts` WHERE `docid`=OLD.`rowid`; END")
        connection.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_call_captions_fts_AFTER_UPDATE AFTER UPDATE ON `call_captions` BEGIN INSERT INTO `call_captions_fts`(`docid`, `value`) VALUES (NEW.`rowid`, NEW.`value`); END")
        connection.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_call_captions_fts_AFTER_INSERT AFTER INSERT ON `call_captions` BEGIN INSERT INTO `call_captions_fts`(`docid`, `value`) VALUES (NEW.`rowid`, NEW.`value`); END")
      }

      // Removes the FTS sync triggers before migrations run, so changes to call_captions during
      // migration do not fire triggers against the index. onPostMigrate puts them back after the
      // migrations.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // For each table, builds the expected definition, reads the live one from the connection and
      // compares them. The first mismatch returns failure with an expected-versus-found message,
      // and later tables are not checked. Success requires all eight tables and both views to
      // match.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsCallCaptions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, type, not-null, primary key position and default. Position 1
        // marks the first key column, and 0 means the column is not in the key.
        _columnsCallCaptions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallCaptions.put("call_id", TableInfo.Column("call_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallCaptions.put("timestamp_millis", TableInfo.Column("timestamp_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallCaptions.put("duration_seconds", TableInfo.Column("duration_seconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallCaptions.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallCaptions.put("value", TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallCaptions.put("channel", TableInfo.Column("channel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallCaptions.put("turn_id", TableInfo.Column("turn_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallCaptions.put("tseq", TableInfo.Column("tseq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCallCaptions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are the parent table, the delete action, the update action, the
        // child columns and the parent columns. This matches the ON DELETE CASCADE in the DDL.
        _foreignKeysCallCaptions.add(TableInfo.ForeignKey("call_metadata", "CASCADE", "NO ACTION",
            listOf("call_id"), listOf("call_id")))
        // The set is empty because call_captions declares no index. An index added to the DDL
        // without adding it here would fail validation.
        val _indicesCallCaptions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCallCaptions: TableInfo = TableInfo("call_captions", _columnsCallCaptions, _foreignKeysCallCaptions, _indicesCallCaptions)
        val _existingCallCaptions: TableInfo = TableInfo.read(connection, "call_captions")
        // The comparison covers columns, foreign keys and indices. On failure, the message names
        // the table and the entity class it is expected to map to.
        if (!_infoCallCaptions.equals(_existingCallCaptions)) {
          return ValidationResult(false, """
              |call_captions(com.evrevia.olelo.captions.data.db.CallCaptionEntity).
              | Expected:
              |""".trimMargin() + _infoCallCaptions + """
              |
              | Found:
              |""".trimMargin() + _existingCallCaptions)
        }
        // FTS validation compares the column set and the options parsed from the create statement,
        // not a TableInfo.
        val _columnsCallCaptionsFts: MutableSet<String> = mutableSetOf()
        _columnsCallCaptionsFts.add("value")
        // This statement must match the CREATE VIRTUAL TABLE in createAllTables, including
        // content=`call_captions`.
        val _ftsTableInfoCallCaptionsFts: FtsTableInfo = FtsTableInfo("call_captions_fts", _columnsCallCaptionsFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `call_captions_fts` USING FTS4(`value` TEXT NOT NULL, content=`call_captions`)")
        val _existingCallCaptionsFts: FtsTableInfo = FtsTableInfo.read(connection, "call_captions_fts")
        if (!_ftsTableInfoCallCaptionsFts.equals(_existingCallCaptionsFts)) {
          return ValidationResult(false, """
              |call_captions_fts(com.evrevia.olelo.captions.data.db.CallCaptionFtsEntity).
              | Expected:
              |""".trimMargin() + _ftsTableInfoCallCaptionsFts + """
              |
              | Found:
              |""".trimMargin() + _existingCallCaptionsFts)
        }
        val _columnsCallMetadata: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // call_id has key position 1 because it is the sole primary key of call_metadata.
        _columnsCallMetadata.put("call_id", TableInfo.Column("call_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("from_sip_uri", TableInfo.Column("from_sip_uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("to_sip_uri", TableInfo.Column("to_sip_uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("direction", TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("start_ts_millis", TableInfo.Column("start_ts_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Not-null false matches the column's lack of NOT NULL in the DDL. Columns marked this way
        // must stay nullable or validation fails.
        _columnsCallMetadata.put("end_ts_millis", TableInfo.Column("end_ts_millis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("connect_ts_millis", TableInfo.Column("connect_ts_millis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("status", TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("audio_quality_score", TableInfo.Column("audio_quality_score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("user_rating", TableInfo.Column("user_rating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("sent_dtmfs", TableInfo.Column("sent_dtmfs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("last_sip_code", TableInfo.Column("last_sip_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("is_possible_spam", TableInfo.Column("is_possible_spam", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMetadata.put("reason", TableInfo.Column("reason", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCallMetadata: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCallMetadata: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCallMetadata: TableInfo = TableInfo("call_metadata", _columnsCallMetadata, _foreignKeysCallMetadata, _indicesCallMetadata)
        val _existingCallMetadata: TableInfo = TableInfo.read(connection, "call_metadata")
        if (!_infoCallMetadata.equals(_existingCallMetadata)) {
          return ValidationResult(false, """
              |call_metadata(com.evrevia.olelo.callhistory.data.db.CallLogEntity).
              | Expected:
              |""".trimMargin() + _infoCallMetadata + """
              |
              | Found:
              |""".trimMargin() + _existingCallMetadata)
        }
        val _columnsLocalConferences: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The text id is the only key column, which matches PRIMARY KEY(`id`) in the DDL.
        _columnsLocalConferences.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConferences.put("first_call_id", TableInfo.Column("first_call_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConferences.put("second_call_id", TableInfo.Column("second_call_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConferences.put("start_ts_millis", TableInfo.Column("start_ts_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocalConferences.put("end_ts_millis", TableInfo.Column("end_ts_millis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocalConferences: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Both foreign keys point at call_metadata with SET NULL on delete. Both must be present,
        // since they differ only in the child column.
        _foreignKeysLocalConferences.add(TableInfo.ForeignKey("call_metadata", "SET NULL",
            "NO ACTION", listOf("first_call_id"), listOf("call_id")))
        _foreignKeysLocalConferences.add(TableInfo.ForeignKey("call_metadata", "SET NULL",
            "NO ACTION", listOf("second_call_id"), listOf("call_id")))
        val _indicesLocalConferences: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalConferences: TableInfo = TableInfo("local_conferences", _columnsLocalConferences, _foreignKeysLocalConferences, _indicesLocalConferences)
        val _existingLocalConferences: TableInfo = TableInfo.read(connection, "local_conferences")
        if (!_infoLocalConferences.equals(_existingLocalConferences)) {
          return ValidationResult(false, """
              |local_conferences(com.evrevia.olelo.callhistory.data.db.ConferenceEntity).
              | Expected:
              |""".trimMargin() + _infoLocalConferences + """
              |
              | Found:
              |""".trimMargin() + _existingLocalConferences)
        }
        val _columnsBlockedNumber: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Key position 1 matches the AUTOINCREMENT integer id.
        _columnsBlockedNumber.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedNumber.put("start_ts_millis", TableInfo.Column("start_ts_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedNumber.put("end_ts_millis", TableInfo.Column("end_ts_millis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedNumber.put("number", TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedNumber: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBlockedNumber: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedNumber: TableInfo = TableInfo("blocked_number", _columnsBlockedNumber, _foreignKeysBlockedNumber, _indicesBlockedNumber)
        val _existingBlockedNumber: TableInfo = TableInfo.read(connection, "blocked_number")
        if (!_infoBlockedNumber.equals(_existingBlockedNumber)) {
          return ValidationResult(false, """
              |blocked_number(com.evrevia.olelo.block.BlockedNumberEntity).
              | Expected:
              |""".trimMargin() + _infoBlockedNumber + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedNumber)
        }
        val _columnsSpamIndicatorOverride: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Like blocked_number, this table has no foreign keys and no indices, so both sets below
        // stay empty.
        _columnsSpamIndicatorOverride.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpamIndicatorOverride.put("start_ts_millis", TableInfo.Column("start_ts_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpamIndicatorOverride.put("end_ts_millis", TableInfo.Column("end_ts_millis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpamIndicatorOverride.put("number", TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpamIndicatorOverride.put("is_spam", TableInfo.Column("is_spam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSpamIndicatorOverride: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSpamIndicatorOverride: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSpamIndicatorOverride: TableInfo = TableInfo("spam_indicator_override", _columnsSpamIndicatorOverride, _foreignKeysSpamIndicatorOverride, _indicesSpamIndicatorOverride)
        val _existingSpamIndicatorOverride: TableInfo = TableInfo.read(connection, "spam_indicator_override")
        if (!_infoSpamIndicatorOverride.equals(_existingSpamIndicatorOverride)) {
          return ValidationResult(false, """
              |spam_indicator_override(com.evrevia.olelo.spam.SpamIndicatorOverrideEntity).
              | Expected:
              |""".trimMargin() + _infoSpamIndicatorOverride + """
              |
              | Found:
              |""".trimMargin() + _existingSpamIndicatorOverride)
        }
        val _columnsUserContacts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The integer id is the key but is not AUTOINCREMENT, which the comparison does not
        // distinguish.
        _columnsUserContacts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("display_name", TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("given_name", TableInfo.Column("given_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("family_name", TableInfo.Column("family_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("org_name", TableInfo.Column("org_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("favorite_flag", TableInfo.Column("favorite_flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("favorite_flag_editable", TableInfo.Column("favorite_flag_editable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("lookup_uri", TableInfo.Column("lookup_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("lookup_uri_editable", TableInfo.Column("lookup_uri_editable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("thumbnail_uri", TableInfo.Column("thumbnail_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("thumbnail_uri_editable", TableInfo.Column("thumbnail_uri_editable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("picture_uri", TableInfo.Column("picture_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("picture_uri_editable", TableInfo.Column("picture_uri_editable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserContacts.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserContacts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserContacts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserContacts: TableInfo = TableInfo("user_contacts", _columnsUserContacts, _foreignKeysUserContacts, _indicesUserContacts)
        val _existingUserContacts: TableInfo = TableInfo.read(connection, "user_contacts")
        if (!_infoUserContacts.equals(_existingUserContacts)) {
          return ValidationResult(false, """
              |user_contacts(com.evrevia.olelo.contacts.data.db.UserContactEntity).
              | Expected:
              |""".trimMargin() + _infoUserContacts + """
              |
              | Found:
              |""".trimMargin() + _existingUserContacts)
        }
        val _columnsUserNumbers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserNumbers.put("value", TableInfo.Column("value", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Key position 2 makes contact_id the second column of the composite key after value.
        // Swapping the positions would fail against the DDL.
        _columnsUserNumbers.put("contact_id", TableInfo.Column("contact_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserNumbers.put("type", TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserNumbers.put("normalized_number", TableInfo.Column("normalized_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserNumbers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The delete action is CASCADE, matching the DDL, so removing a contact removes its
        // numbers.
        _foreignKeysUserNumbers.add(TableInfo.ForeignKey("user_contacts", "CASCADE", "NO ACTION",
            listOf("contact_id"), listOf("id")))
        val _indicesUserNumbers: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are the name, unique (false), the columns and their sort orders. Both
        // user_numbers indices are non-unique and ascending.
        _indicesUserNumbers.add(TableInfo.Index("index_user_numbers_contact_id", false,
            listOf("contact_id"), listOf("ASC")))
        _indicesUserNumbers.add(TableInfo.Index("index_user_numbers_normalized_number", false,
            listOf("normalized_number"), listOf("ASC")))
        val _infoUserNumbers: TableInfo = TableInfo("user_numbers", _columnsUserNumbers, _foreignKeysUserNumbers, _indicesUserNumbers)
        val _existingUserNumbers: TableInfo = TableInfo.read(connection, "user_numbers")
        if (!_infoUserNumbers.equals(_existingUserNumbers)) {
          return ValidationResult(false, """
              |user_numbers(com.evrevia.olelo.contacts.data.db.UserNumberEntity).
              | Expected:
              |""".trimMargin() + _infoUserNumbers + """
              |
              | Found:
              |""".trimMargin() + _existingUserNumbers)
        }
        // View validation compares the stored SQL text, so any edit to the view statement in
        // createAllTables must be copied here exactly.
        val _viewConferenceWithLogsView: ViewInfo = ViewInfo("local_conference_with_logs_view", "CREATE VIEW `local_conference_with_logs_view` AS SELECT conferences.id AS conference_id, conferences.first_call_id AS first_call_id, conferences.second_call_id AS second_call_id, conferences.start_ts_millis AS conference_start_ts, conferences.end_ts_millis AS conference_end_ts, first_call.call_id AS first_call_id_from_call_logs, first_call.from_sip_uri AS first_call_from, first_call.to_sip_uri AS first_call_to, first_call.direction AS first_call_direction, first_call.start_ts_millis AS first_call_start_ts, first_call.end_ts_millis AS first_call_end_ts, first_call.connect_ts_millis AS first_call_connect_ts, first_call.status AS first_call_status, first_call.audio_quality_score AS first_call_audio_quality_score, first_call.user_rating AS first_call_user_rating, first_call.sent_dtmfs AS first_call_sent_dtmfs, first_call.last_sip_code AS first_call_last_sip_code, first_call.is_possible_spam AS first_call_is_possible_spam, first_call.reason AS first_call_reason, second_call.call_id AS second_call_id_from_call_logs, second_call.from_sip_uri AS second_call_from, second_call.to_sip_uri AS second_call_to, second_call.direction AS second_call_direction, second_call.start_ts_millis AS second_call_start_ts, second_call.end_ts_millis AS second_call_end_ts, second_call.connect_ts_millis AS second_call_connect_ts, second_call.status AS second_call_status, second_call.audio_quality_score AS second_call_audio_quality_score, second_call.user_rating AS second_call_user_rating, second_call.sent_dtmfs AS second_call_sent_dtmfs, second_call.last_sip_code AS second_call_last_sip_code, second_call.is_possible_spam AS second_call_is_possible_spam, second_call.reason AS second_call_reason FROM local_conferences AS conferences LEFT JOIN call_metadata AS first_call ON conferences.first_call_id = first_call.call_id LEFT JOIN call_metadata AS second_call ON conferences.second_call_id = second_call.call_id ORDER BY conferences.id")
        // Reads the view's stored definition from the live connection for comparison with the
        // expected text.
        val _existingConferenceWithLogsView: ViewInfo = ViewInfo.read(connection, "local_conference_with_logs_view")
        if (!_viewConferenceWithLogsView.equals(_existingConferenceWithLogsView)) {
          return ValidationResult(false, """
              |local_conference_with_logs_view(com.evrevia.olelo.callhistory.data.db.ConferenceWithCallsViewEntity).
              | Expected:
              |""".trimMargin() + _viewConferenceWithLogsView + """
              |
              | Found:
              |""".trimMargin() + _existingConferenceWithLogsView)
        }
        // Must match the contact view statement in createAllTables exactly, including the
        // lowercase "as" in the number_normalized alias.
        val _viewContactWithNumberView: ViewInfo = ViewInfo("contact_with_number_view", "CREATE VIEW `contact_with_number_view` AS SELECT uc.id AS contact_id, uc.display_name, uc.given_name, uc.family_name, uc.org_name, uc.favorite_flag, uc.favorite_flag_editable, uc.lookup_uri, uc.lookup_uri_editable, uc.thumbnail_uri, uc.thumbnail_uri_editable, uc.picture_uri, uc.picture_uri_editable, uc.source, un.value AS number_value, un.normalized_number as number_normalized, un.type AS number_type, EXISTS (SELECT 1 FROM blocked_number bn WHERE bn.number = un.normalized_number AND bn.end_ts_millis IS NULL) AS is_blocked FROM user_contacts uc JOIN user_numbers un ON uc.id = un.contact_id")
        val _existingContactWithNumberView: ViewInfo = ViewInfo.read(connection, "contact_with_number_view")
        if (!_viewContactWithNumberView.equals(_existingContactWithNumberView)) {
          return ValidationResult(false, """
              |contact_with_number_view(com.evrevia.olelo.contacts.data.db.ContactWithNumberRow).
              | Expected:
              |""".trimMargin() + _viewContactWithNumberView + """
              |
              | Found:
              |""".trimMargin() + _existingContactWithNumberView)
        }
        // Reached only when every table, the FTS table and both views match. The null message
        // means there is nothing to report.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  public override fun clearAllTables() {
    // Deletes rows from every listed table. The views are not listed because they hold no rows of
    // their own. The true argument tells the base class that the schema has foreign keys, which
    // matter when rows are removed from parent tables such as call_metadata.
    super.performClear(true, "call_captions", "call_captions_fts", "call_metadata", "local_conferences", "blocked_number", "spam_indicator_override", "user_contacts", "user_numbers")
  }

  /**
   * Maps each DAO class to the converter classes its implementation requires, so Room can check
   * them against the converters supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(CallCaptionDao::class, CallCaptionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CallLogDao::class, CallLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockedNumberDao::class, BlockedNumberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SpamIndicatorOverrideDao::class,
        SpamIndicatorOverrideDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContactDao::class, ContactDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // The set is empty because no auto-migration needs a spec class.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * The list is empty, so no automatic migrations are applied from here.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built instance. The first call constructs it, and every later call returns
   * the same object.
   */
  public override fun getCallCaptionDao(): CallCaptionDao = _callCaptionDao.value

  public override fun getCallLogDao(): CallLogDao = _callLogDao.value

  public override fun getBlockedNumberDao(): BlockedNumberDao = _blockedNumberDao.value

  /**
   * Uses the same lazy access as the other getters: one shared instance per database.
   */
  public override fun getSpamIndicatorOverrideDao(): SpamIndicatorOverrideDao =
      _spamIndicatorOverrideDao.value

  public override fun getContactDao(): ContactDao = _contactDao.value
}
