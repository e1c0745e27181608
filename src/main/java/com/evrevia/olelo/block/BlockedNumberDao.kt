/*
 * Declares the storage operations for blocked numbers keyed by number string. Its one default
 * method makes inserts skip numbers that isBlocked already reports.
 */
package com.evrevia.olelo.block

import o.BlockedNumberEntity
import java.time.Instant

interface BlockedNumberDao {

    suspend fun insert(blockedNumber: BlockedNumberEntity): Long

    suspend fun insertWithDuplicateCheck(entity: BlockedNumberEntity) {
        if (isBlocked(entity.number)) return
        insert(entity)
    }

    /**
     * Callers that omit the end time close the block at the current epoch milliseconds.
     */
    suspend fun updatedEndTsMillis(
        number: String,
        endTsMillis: Long = Instant.now().toEpochMilli()
    ): Int

    suspend fun getAll(): List<BlockedNumberEntity>

    suspend fun isBlocked(number: String): Boolean

    suspend fun isBlockedSince(number: String, tsMillis: Long): Boolean
}
