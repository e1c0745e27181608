package com.evrevia.olelo.captions.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant

/**
 * One row of spam_indicator_override: the user's spam (or not spam) label for a number, in force
 * while end_ts_millis is null.
 */
@Entity(tableName = "spam_indicator_override")
data class SpamIndicatorOverride(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "start_ts_millis") val startTsMillis: Long = Instant.now().toEpochMilli(),
    @ColumnInfo(name = "end_ts_millis") val endTsMillis: Long? = null,
    val number: String,
    @ColumnInfo(name = "is_spam") val isSpam: Boolean,
)
