/*
 * Declares the Room database that holds transcriptions and their captions, exposing captionDao and
 * transcriptionDao. The companion's getDatabase hands out one shared instance, built on first use
 * from a database file named in-person-captions.
 */
package com.evrevia.olelo.inpersoncaptioning.data.datasource.db;

import android.content.Context;

import app.core.CaptionDao;
import app.core.TranscriptionDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class InPersonCaptioningDB extends RoomDatabase {
    /**
     * Volatile so that the unlocked read in getDatabase sees a fully built database published by
     * another thread.
     */
    public static volatile InPersonCaptioningDB instance;
    public static final Companion companion = new Companion(null);

    public abstract CaptionDao captionDao();

    public abstract TranscriptionDao transcriptionDao();

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }

        // Lazily creates the single database instance with double-checked locking
        public final InPersonCaptioningDB getDatabase(Context context) {
            InPersonCaptioningDB db = InPersonCaptioningDB.instance;
            if (db == null) {
                // The companion itself is the lock. The instance is reread inside the lock, so two
                // first callers racing here build only one database. The context from the first
                // call is the only one used; contexts passed by later calls are ignored.
                synchronized (this) {
                    db = InPersonCaptioningDB.instance;
                    if (db == null) {
                        db = InPersonCaptioningDB.companion.buildDatabase(context);
                        InPersonCaptioningDB.instance = db;
                    }
                }
            }
            return db;
        }

        public final InPersonCaptioningDB buildDatabase(Context context) {
            RoomDatabase build = Room.databaseBuilder(context, InPersonCaptioningDB.class, "in-person-captions").build();
            return (InPersonCaptioningDB) build;
        }
    }
}
