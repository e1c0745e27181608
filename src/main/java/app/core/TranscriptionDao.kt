/*
 * The suspending calls change, add, delete or read transcription rows by id. The two queries
 * return Flows that map each transcription to its captions, either for all transcriptions or for
 * the one given.
 */
package app.core

import kotlinx.coroutines.flow.Flow

/** The Transcription table of the in-person captioning database; [TranscriptionDaoImpl] runs it. */
interface TranscriptionDao {
    suspend fun updateRating(id: Long, rating: Int, showRating: Boolean)

    suspend fun updateName(id: Long, name: String)

    suspend fun insert(entity: Transcription): Long

    suspend fun deleteByIds(ids: List<Long>)

    suspend fun deleteById(id: Long)

    suspend fun getById(id: Long): Transcription

    fun getAllWithCaptions(): Flow<Map<Transcription, List<Caption>>>

    fun getWithCaptions(transcriptionId: Long): Flow<Map<Transcription, List<Caption>>>
}
