/*
 * Implements the captioning database for Room. It lazily creates one caption and one transcription
 * data access object, and builds the open helper that creates, drops and validates the
 * Transcription and Caption tables at schema version 1. Room calls createOpenHelper and
 * createInvalidationTracker while building the database, and the delegate's callbacks run as
 * SQLite creates or opens the file. No migrations or auto-migrations are supplied, and
 * clearAllTables empties both tables that the tracker watches.
 */
package com.evrevia.olelo.inpersoncaptioning.data.datasource.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.core.CaptionDao;
import app.core.CaptionDaoImpl;
import app.core.TranscriptionDao;
import app.core.TranscriptionDaoImpl;

public final class InPersonCaptioningDB_Impl extends InPersonCaptioningDB {
    /**
     * Both fields are volatile so that the unlocked first check in each getter sees a fully built
     * object. Each is created at most once, inside synchronized (this).
     */
    public volatile CaptionDao captionDaoInstance;
    public volatile TranscriptionDao transcriptionDaoInstance;

    @Override // com.evrevia.olelo.inpersoncaptioning.data.datasource.db.InPersonCaptioningDB
    public CaptionDao captionDao() {
        CaptionDao dao;
        if (this.captionDaoInstance != null) {
            return this.captionDaoInstance;
        }
        synchronized (this) {
            // The null check is repeated under the lock, so two threads that both passed the first
            // check still share one instance.
            if (this.captionDaoInstance == null) {
                this.captionDaoInstance = new CaptionDaoImpl(this);
            }
            dao = this.captionDaoInstance;
        }
        return dao;
    }

    @Override // com.evrevia.olelo.inpersoncaptioning.data.datasource.db.InPersonCaptioningDB
    public TranscriptionDao transcriptionDao() {
        TranscriptionDao transcriptionDao;
        if (this.transcriptionDaoInstance != null) {
            return this.transcriptionDaoInstance;
        }
        synchronized (this) {
            if (this.transcriptionDaoInstance == null) {
                this.transcriptionDaoInstance = new TranscriptionDaoImpl(this);
            }
            transcriptionDao = this.transcriptionDaoInstance;
        }
        return transcriptionDao;
    }

    @Override // app.core.RoomDatabase
    public void clearAllTables() {
        // Passes false because neither table declares foreign keys. Lists both tables, so every
        // row in Transcription and Caption is removed.
        performClear(false, "Transcription", "Caption");
    }

    @Override // app.core.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // The two empty maps mean there are no shadow tables or views to map, so only the two
        // named tables are watched for changes.
        return new InvalidationTracker(this, hashMap, hashMap2, "Transcription", "Caption");
    }

    @Override // app.core.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 1 is the schema version. The identity hash passed after the delegate is the same string
        // that createAllTables writes into room_master_table, so a later open can tell whether the
        // stored schema still matches.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override // app.core.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Transcription` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `timeRecorded` INTEGER NOT NULL, `durationInMillis` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `showRating` INTEGER NOT NULL)");
                // transcriptionId is a plain integer column with no foreign key, so SQLite itself
                // does not link or cascade captions to their transcription.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Caption` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transcriptionId` INTEGER NOT NULL, `text` TEXT NOT NULL, `time` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9adf92aa0c7c58f8b1c1e6d876f8a535')");
            }

            @Override // app.core.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops both data tables, then tells each registered callback about the
                // destructive migration. room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `Transcription`");
                db.execSQL("DROP TABLE IF EXISTS `Caption`");
                if (InPersonCaptioningDB_Impl.this.mCallbacks != null) {
                    int size = InPersonCaptioningDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) InPersonCaptioningDB_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override // app.core.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                // A null callback list means none were registered. Otherwise each callback is told
                // about the first creation, in registration order.
                if (InPersonCaptioningDB_Impl.this.mCallbacks != null) {
                    int size = InPersonCaptioningDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) InPersonCaptioningDB_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override // app.core.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open database and sets up change tracking on it before any user
                // onOpen callback runs, so those callbacks see a fully initialized database.
                InPersonCaptioningDB_Impl.this.mDatabase = db;
                InPersonCaptioningDB_Impl.this.internalInitInvalidationTracker(db);
                if (InPersonCaptioningDB_Impl.this.mCallbacks != null) {
                    int size = InPersonCaptioningDB_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) InPersonCaptioningDB_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override // app.core.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // app.core.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes full-text-search sync triggers before a migration runs; onPostMigrate
                // has nothing to restore afterwards.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // app.core.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap hashMap = new HashMap(6);
                // Each Column gives the name, SQL type, NOT NULL as true, and the column's
                // position in the primary key: 1 for id and 0 for the rest. The map must list all
                // six Transcription columns.
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap.put("timeRecorded", new TableInfo.Column("timeRecorded", "INTEGER", true, 0, null, 1));
                hashMap.put("durationInMillis", new TableInfo.Column("durationInMillis", "INTEGER", true, 0, null, 1));
                hashMap.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, 1));
                hashMap.put("showRating", new TableInfo.Column("showRating", "INTEGER", true, 0, null, 1));
                TableInfo expectedTranscription = new TableInfo("Transcription", hashMap, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existingTranscription = TableInfo.read(db, "Transcription");
                // Equality covers columns, foreign keys and indices. A changed type, an extra
                // column or an added index in the stored table fails validation, with both
                // descriptions in the message.
                if (!expectedTranscription.equals(existingTranscription)) {
                    return new RoomOpenHelper.ValidationResult(false, "Transcription(com.evrevia.olelo.inpersoncaptioning.data.datasource.db.Transcription).\n Expected:\n" + expectedTranscription + "\n Found:\n" + existingTranscription);
                }
                HashMap hashMap2 = new HashMap(4);
                // Same layout for Caption: four columns, with id as the only primary-key column.
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("transcriptionId", new TableInfo.Column("transcriptionId", "INTEGER", true, 0, null, 1));
                hashMap2.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
                hashMap2.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                TableInfo expectedCaption = new TableInfo("Caption", hashMap2, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existingCaption = TableInfo.read(db, "Caption");
                if (!expectedCaption.equals(existingCaption)) {
                    return new RoomOpenHelper.ValidationResult(false, "Caption(com.evrevia.olelo.inpersoncaptioning.data.datasource.db.Caption).\n Expected:\n" + expectedCaption + "\n Found:\n" + existingCaption);
                }
                // Reached only when both tables match. An earlier failure stops at the first
                // mismatched table, so Caption is never checked if Transcription fails.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "9adf92aa0c7c58f8b1c1e6d876f8a535", "621493cd824581367cbeb447c24464d1");
        // Wraps the Room callback in an SQLite helper configuration that uses the file name from
        // the Room configuration, then lets the configured factory create the helper.
        SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build();
        return configuration.sqliteOpenHelperFactory.create(builder);
    }

    @Override // app.core.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // Returns an empty list: there are no automatic migrations for this schema, and the next
        // method likewise requires no migration specs.
        return Arrays.asList(new Migration[0]);
    }

    @Override // app.core.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // app.core.RoomDatabase
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each data access interface to the converters its implementation reports needing, so
        // Room can check while building that they were supplied.
        Map<Class<?>, List<Class<?>>> hashMap = new HashMap<>();
        hashMap.put(TranscriptionDao.class, TranscriptionDaoImpl.getRequiredConverters());
        hashMap.put(CaptionDao.class, CaptionDaoImpl.getRequiredConverters());
        return hashMap;
    }
}
