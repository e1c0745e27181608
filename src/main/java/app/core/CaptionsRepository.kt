package app.core

import kotlinx.coroutines.flow.Flow

/** The saved in-person transcriptions and their captions; [CaptionsRepositoryImpl] keeps them in the database. */
interface CaptionsRepository {
    suspend fun updateText(id: Long, text: String)

    fun getTranscription(id: Long): Flow<TranscriptionModel?>

    fun getTranscriptionsFlow(): Flow<List<TranscriptionModel>>

    suspend fun updateStatus(id: Long, status: Int, isFinal: Boolean)

    suspend fun saveTranscription(transcription: TranscriptionModel): Long

    suspend fun deleteTranscriptions(ids: List<Long>)

    suspend fun deleteTranscription(id: Long)
}
