/*
 * Room access to the spam_indicator_override table, where each row holds a number, a spam flag in
 * is_spam, and start and end timestamps.
 */
package com.evrevia.olelo.spam

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import java.time.Instant
import com.evrevia.olelo.captions.data.db.SpamIndicatorOverride

@Dao
interface SpamIndicatorOverrideDao {
    @Query("SELECT EXISTS(SELECT * FROM spam_indicator_override WHERE number = :number AND is_spam = :isSpam)")
    suspend fun exists(number: String, isSpam: Boolean): Boolean

    @Insert(onConflict = OnConflictStrategy.FAIL)
    suspend fun insert(blockedNumber: SpamIndicatorOverride): Long

    @Query("UPDATE spam_indicator_override SET end_ts_millis = :endTsMillis WHERE number = :number AND is_spam = :isSpam")
    suspend fun updatedEndTsMillis(number: String, isSpam: Boolean, endTsMillis: Long = Instant.now().toEpochMilli()): Int

    /**
     * A number counts as overridden while any of its rows lacks an end timestamp, whatever its
     * flag.
     */
    @Query("SELECT EXISTS(SELECT * FROM spam_indicator_override WHERE number = :number AND end_ts_millis IS NULL)")
    suspend fun isOverridden(number: String): Boolean

    /**
     * Runs as one transaction. If a row with the opposite flag exists, rows with the opposite flag
     * get end_ts_millis set to now and the entity is inserted. Otherwise the entity is inserted
     * only when no row with its flag exists.
     */
    @Transaction
    suspend fun upsert(entity: SpamIndicatorOverride) {
        if (exists(entity.number, !entity.isSpam)) { // disable previous input
            updatedEndTsMillis(entity.number, !entity.isSpam)
            insert(entity)
        } else if (!exists(entity.number, entity.isSpam)) { // when there's no entity
            insert(entity)
        }
        // if entity exists don't do anything
    }

    /**
     * Moves start_ts_millis forward only on the latest-started row for this number and flag. For
     * example, a latest start of 100 with tsMillis 150 becomes 150, while tsMillis 90 changes
     * nothing.
     */
    @Query(
        """
            UPDATE spam_indicator_override
            SET start_ts_millis = :tsMillis
            WHERE number = :number
              AND is_spam = :isSpam
              AND start_ts_millis = (
                SELECT MAX(start_ts_millis)
                FROM spam_indicator_override
                WHERE number = :number AND is_spam = :isSpam
              )
              AND start_ts_millis <= :tsMillis
        """
    )
    suspend fun updateTsMillisIfNewer(number: String, isSpam: Boolean, tsMillis: Long): Int
}
