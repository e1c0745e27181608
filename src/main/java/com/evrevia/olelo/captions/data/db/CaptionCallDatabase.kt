/*
 * Defines the Room database behind call logs, captions, local conferences, blocked numbers, spam
 * overrides and contacts, and opens it from a single file on disk. buildDatabase first logs the
 * sizes of this database file and of a separate linphone.db, then opens the database with
 * write-ahead logging and four hand-written migrations. Versions 1 to 5 are reached through those
 * migrations, which create tables, foreign keys, indexes and views with raw SQL. Versions 5 to 8
 * are left to Room's generated auto-migrations. The DAO accessors are supplied by Room's generated
 * subclass and all work over the same database instance.
 */
package com.evrevia.olelo.captions.data.db

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomDatabase.JournalMode
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.evrevia.olelo.block.BlockedNumberDao
import com.evrevia.olelo.callhistory.data.db.CallLogDao
import com.evrevia.olelo.contacts.data.db.ContactDao
import com.evrevia.olelo.spam.SpamIndicatorOverrideDao
import app.core.Logger
import common.CallCaptionEntity as CallCaption
import common.CallLog as CallMetadata
import common.ConferenceEntity as LocalConference
import o.BlockedNumberEntity as BlockedNumber
import o.ContactEntity as ContactRecord
import o.UserNumberEntity as NumberRecord
import shared.ContactRow as ContactWithNumberView
import o.Metrics
import java.io.File

/**
 * Room checks the stored schema against these entities and views when it opens the file. An
 * upgrade from a version below 5 runs the manual migrations first and then these auto-migrations
 * up to version 8.
 */
@Database(
    entities =
        [
            CallMetadata::class,
            CallCaption::class,
            LocalConference::class,
            BlockedNumber::class,
            SpamIndicatorOverride::class,
            ContactRecord::class,
            NumberRecord::class,
        ],
    views = [LocalConferenceWithLogsView::class, ContactWithNumberView::class],
    version = 8,
    autoMigrations =
        [
            AutoMigration(from = 5, to = 6),
            AutoMigration(from = 6, to = 7),
            AutoMigration(from = 7, to = 8),
        ],
)
/**
 * Abstract so that Room can generate the implementation, including the DAO getters below;
 * instances are obtained through buildDatabase.
 */
abstract class CaptionCallDatabase() : RoomDatabase() {
    abstract fun getCallLogDao(): CallLogDao
    abstract fun getCallCaptionDao(): CallCaptionDao
    abstract fun getBlockedNumberDao(): BlockedNumberDao
    abstract fun getSpamIndicatorOverrideDao(): SpamIndicatorOverrideDao
    abstract fun getContactDao(): ContactDao

    companion object {
        internal const val VERSION = 8

        /**
         * Each call logs the file sizes again and builds a new database instance over the same
         * file.
         */
        fun buildDatabase(context: Context): CaptionCallDatabase {
            // log sizes of database files
            logDatabaseSizes(context)
            // The file name has to match the one that logDatabaseSizes measures. Room chains the
            // listed migrations from the stored version: a version 2 file goes through 2→3, 3→4
            // and 4→5, then through the auto-migrations up to 8. Write-ahead logging lets reads go
            // on while a write is in progress.
            return Room
                .databaseBuilder(context, CaptionCallDatabase::class.java, "call_captions.db")
                .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5)
                .setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                .build()
        }

        /**
         * This runs before the database is opened, so the size reflects the file as the previous
         * session left it.
         */
        private fun logDatabaseSizes(context: Context) {
            // Any failure while measuring the files is ignored.
            runCatching {
                // File.length() returns 0 for a file that does not exist, so a first install logs
                // 0 instead of failing.
                val appDbSize =
                    context
                        .getDatabasePath("call_captions.db")
                        .length()
                // linphone.db is looked up in filesDir, not in the databases directory that
                // getDatabasePath uses.
                val linphoneDbPath = context.filesDir.absolutePath + "/linphone.db"
                val linphoneDbSize = File(linphoneDbPath).length()
                Logger.i("[db] app db size: $appDbSize, linphone db size: $linphoneDbSize")
                // The metric puts the linphone size first. For example, a 4096-byte linphone.db
                // and a 1048576-byte app database record "4096;1048576", which is the reverse of
                // the order in the log line.
                Metrics.record("db_sizes", "$linphoneDbSize;$appDbSize")
            }
        }

        /**
         * Takes version 1 to 2. It adds the call metadata and conference tables and rebuilds
         * call_captions so that its call_id references call_metadata. SQLite's ALTER TABLE cannot
         * add a foreign key, so the caption rows are copied to a temporary table, the old table is
         * dropped and recreated with the constraint, and the rows are copied back with their
         * original ids.
         */
        private val MIGRATION_1_2 =
            object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Create the call_metadata table
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS call_metadata (
                            call_id TEXT NOT NULL PRIMARY KEY,
                            from_sip_uri TEXT NOT NULL,
                            to_sip_uri TEXT NOT NULL,
                            direction INTEGER NOT NULL,
                            start_ts_millis INTEGER NOT NULL,
                            end_ts_millis INTEGER,
                            connect_ts_millis INTEGER,
                            status INTEGER,
                            audio_quality_score REAL NOT NULL,
                            user_rating INTEGER,
                            sent_dtmfs TEXT,
                            last_sip_code INTEGER,
                            is_possible_spam INTEGER,
                            reason INTEGER
                        )
                        """.trimIndent(),
                    )

                    // Create table for local conferences
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS local_conferences (
                            id TEXT PRIMARY KEY NOT NULL,
                            first_call_id TEXT,
                            second_call_id TEXT,
                            start_ts_millis INTEGER NOT NULL,
                            end_ts_millis INTEGER,
                            FOREIGN KEY(first_call_id) REFERENCES call_metadata(call_id) ON DELETE SET NULL,
                            FOREIGN KEY(second_call_id) REFERENCES call_metadata(call_id) ON DELETE SET NULL
                        )
                        """.trimIndent(),
                    )

                    // Create the updated view (must be created AFTER tables exist)
                    database.execSQL("DROP VIEW IF EXISTS `local_conference_with_logs_view`")
                    // The LEFT JOINs keep a conference row even when one or both call ids are
                    // null, which is what ON DELETE SET NULL leaves after a call_metadata row is
                    // deleted; the matching first_call_* or second_call_* columns are then all
                    // null. Every call column carries a prefix because both joins read the same
                    // table.
                    database.execSQL(
                        "CREATE VIEW `local_conference_with_logs_view` AS SELECT conferences.id AS conference_id, conferences.first_call_id AS first_call_id, conferences.second_call_id AS second_call_id, conferences.start_ts_millis AS conference_start_ts, conferences.end_ts_millis AS conference_end_ts, first_call.call_id AS first_call_id_from_call_logs, first_call.from_sip_uri AS first_call_from, first_call.to_sip_uri AS first_call_to, first_call.direction AS first_call_direction, first_call.start_ts_millis AS first_call_start_ts, first_call.end_ts_millis AS first_call_end_ts, first_call.connect_ts_millis AS first_call_connect_ts, first_call.status AS first_call_status, first_call.audio_quality_score AS first_call_audio_quality_score, first_call.user_rating AS first_call_user_rating, first_call.sent_dtmfs AS first_call_sent_dtmfs, first_call.last_sip_code AS first_call_last_sip_code, first_call.is_possible_spam AS first_call_is_possible_spam, first_call.reason AS first_call_reason, second_call.call_id AS second_call_id_from_call_logs, second_call.from_sip_uri AS second_call_from, second_call.to_sip_uri AS second_call_to, second_call.direction AS second_call_direction, second_call.start_ts_millis AS second_call_start_ts, second_call.end_ts_millis AS second_call_end_ts, second_call.connect_ts_millis AS second_call_connect_ts, second_call.status AS second_call_status, second_call.audio_quality_score AS second_call_audio_quality_score, second_call.user_rating AS second_call_user_rating, second_call.sent_dtmfs AS second_call_sent_dtmfs, second_call.last_sip_code AS second_call_last_sip_code, second_call.is_possible_spam AS second_call_is_possible_spam, second_call.reason AS second_call_reason FROM local_conferences AS conferences LEFT JOIN call_metadata AS first_call ON conferences.first_call_id = first_call.call_id LEFT JOIN call_metadata AS second_call ON conferences.second_call_id = second_call.call_id ORDER BY conferences.id",
                    )

                    // Migrate call_captions table to the updated structure
                    // Step 1: Create a temporary table with desired structure
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS `call_captions_temp` (
                            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                            call_id TEXT NOT NULL,
                            timestamp_millis INTEGER NOT NULL,
                            duration_seconds INTEGER NOT NULL,
                            type INTEGER NOT NULL,
                            value TEXT NOT NULL,
                            channel INTEGER NOT NULL,
                            turn_id INTEGER NOT NULL,
                            tseq INTEGER NOT NULL,
                            FOREIGN KEY(call_id) REFERENCES call_metadata(call_id) ON DELETE CASCADE
                        )
                        """.trimIndent(),
                    )

                    // Step 2: Copy data from old table to temporary table
                    database.execSQL(
                        """
                        INSERT INTO call_captions_temp (id, call_id, timestamp_millis, duration_seconds, type, value, channel, turn_id, tseq)
                        SELECT id, call_id, timestamp_millis, duration_seconds, type, value, channel, turn_id, tseq FROM call_captions
                        """.trimIndent(),
                    )

                    // Step 3: Drop old table
                    database.execSQL("DROP TABLE IF EXISTS call_captions")

                    // Step 4: Create the updated table with foreign keys
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS `call_captions` (
                            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                            call_id TEXT NOT NULL,
                            timestamp_millis INTEGER NOT NULL,
                            duration_seconds INTEGER NOT NULL,
                            type INTEGER NOT NULL,
                            value TEXT NOT NULL,
                            channel INTEGER NOT NULL,
                            turn_id INTEGER NOT NULL,
                            tseq INTEGER NOT NULL,
                            FOREIGN KEY(call_id) REFERENCES call_metadata(call_id) ON DELETE CASCADE
                        )
                        """.trimIndent(),
                    )

                    // Step 5: Copy data back to the updated table
                    database.execSQL(
                        """
                        INSERT INTO call_captions (id, call_id, timestamp_millis, duration_seconds, type, value, channel, turn_id, tseq)
                        SELECT id, call_id, timestamp_millis, duration_seconds, type, value, channel, turn_id, tseq FROM call_captions_temp
                        """.trimIndent(),
                    )

                    // Step 6: Drop temporary table
                    database.execSQL("DROP TABLE call_captions_temp")
                }
            }

        /**
         * Public name for the same migration object; each later step is exposed the same way and
         * passed to addMigrations in buildDatabase.
         */
        val migration1To2: Migration = MIGRATION_1_2

        /**
         * Version 2 to 3 only adds a table, so no data moves. A row whose end_ts_millis is null
         * counts as a block still in effect, which is the exact condition the contacts view added
         * in version 5 tests.
         */
        private val MIGRATION_2_3 =
            object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Create the blocked_number table
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS blocked_number (
                            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                            start_ts_millis INTEGER NOT NULL,
                            end_ts_millis INTEGER,
                            number TEXT NOT NULL,
                            UNIQUE(number, end_ts_millis)
                        )
                        """.trimIndent(),
                    )
                }
            }

        val migration2To3: Migration = MIGRATION_2_3

        /**
         * Version 3 to 4 adds spam_indicator_override with the same start/end and uniqueness
         * layout as blocked_number, plus is_spam stored as an integer.
         */
        private val MIGRATION_3_4 =
            object : Migration(3, 4) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Create the spam_indicator_override table
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS spam_indicator_override (
                            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                            start_ts_millis INTEGER NOT NULL,
                            end_ts_millis INTEGER,
                            number TEXT NOT NULL,
                            is_spam INTEGER NOT NULL,
                            UNIQUE(number, end_ts_millis)
                        )
                        """.trimIndent(),
                    )
                }
            }

        val migration3To4: Migration = MIGRATION_3_4

        /**
         * Version 4 to 5 adds contacts and their numbers. user_numbers is keyed by (value,
         * contact_id), so the same number string can belong to several contacts but only once per
         * contact. Deleting a contact deletes its numbers through the cascade.
         */
        private val MIGRATION_4_5 =
            object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Create the wide style contacts table
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS user_contacts (
                            id INTEGER PRIMARY KEY NOT NULL,
                            display_name TEXT NOT NULL,
                            given_name TEXT,
                            family_name TEXT,
                            org_name TEXT,
                            favorite_flag INTEGER NOT NULL,
                            favorite_flag_editable INTEGER NOT NULL,
                            lookup_uri TEXT,
                            lookup_uri_editable INTEGER NOT NULL,
                            thumbnail_uri TEXT,
                            thumbnail_uri_editable INTEGER NOT NULL,
                            picture_uri TEXT,
                            picture_uri_editable INTEGER NOT NULL,
                            source TEXT NOT NULL
                        );
                        """.trimIndent(),
                    )

                    // Create the normalized user numbers table
                    database.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS user_numbers (
                            value TEXT NOT NULL,
                            contact_id INTEGER NOT NULL,
                            type TEXT,
                            normalized_number TEXT NOT NULL,
                            PRIMARY KEY (value, contact_id),
                            FOREIGN KEY(contact_id) REFERENCES user_contacts(id) ON DELETE CASCADE
                        );
                        """.trimIndent(),
                    )
                    // Indexes the foreign-key column that the view joins on and that cascading
                    // deletes search.
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS index_user_numbers_contact_id \nON user_numbers(contact_id);",
                    )
                    // Indexes normalized_number, the column the view compares against
                    // blocked_number.number.
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS index_user_numbers_normalized_number \nON user_numbers(normalized_number);",
                    )

                    // Create the view flattening contacts with phone numbers
                    database.execSQL("DROP VIEW IF EXISTS `contact_with_number_view`")
                    // The inner JOIN gives one row per number and leaves out contacts that have no
                    // numbers, so a contact with two numbers yields two rows with the same
                    // contact_id. is_blocked is 1 when some blocked_number row has the same
                    // normalized number and a null end_ts_millis, and 0 otherwise, so only blocks
                    // still in effect count. The view depends on blocked_number, which the 2→3
                    // step creates.
                    database.execSQL(
                        "CREATE VIEW `contact_with_number_view` AS SELECT uc.id AS contact_id, uc.display_name, uc.given_name, uc.family_name, uc.org_name, uc.favorite_flag, uc.favorite_flag_editable, uc.lookup_uri, uc.lookup_uri_editable, uc.thumbnail_uri, uc.thumbnail_uri_editable, uc.picture_uri, uc.picture_uri_editable, uc.source, un.value AS number_value, un.normalized_number as number_normalized, un.type AS number_type, EXISTS (SELECT 1 FROM blocked_number bn WHERE bn.number = un.normalized_number AND bn.end_ts_millis IS NULL) AS is_blocked FROM user_contacts uc JOIN user_numbers un ON uc.id = un.contact_id",
                    )
                }
            }

        val migration4To5: Migration = MIGRATION_4_5
    }
}
