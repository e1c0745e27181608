/*
 * Room data access for the call_captions table, where every query is keyed by call_id. It offers a
 * bulk insert, a delete, a fetch and a replace that runs the delete and then the insert.
 */
package com.evrevia.olelo.captions.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import common.CallCaptionEntity

@Dao
interface CallCaptionDao {
    @Insert
    suspend fun insertItems(items: List<CallCaptionEntity>)

    @Query("DELETE FROM call_captions WHERE call_id = :callId")
    suspend fun deleteByCallId(callId: String)

    @Query("SELECT * FROM call_captions WHERE call_id = :callId")
    suspend fun getByCallId(callId: String): List<CallCaptionEntity>

    /**
     * Both steps run in one transaction, so a failed insert also rolls back the delete and leaves
     * the call's old rows in place.
     */
    @Transaction
    suspend fun replaceItemsWithCallId(callId: String, newItems: List<CallCaptionEntity>) {
        deleteByCallId(callId)
        insertItems(newItems)
    }
}
