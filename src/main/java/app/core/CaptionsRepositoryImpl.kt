/*
 * Stores and reads transcriptions and their captions through the two DAOs of InPersonCaptioningDB,
 * and converts database rows to and from TranscriptionModel and CaptionModel. Reads return Flows.
 * Each emission is a map from a transcription row to its captions, and toTranscription turns each
 * entry into a model. Saving inserts the transcription first, so its id can key the caption rows.
 * Deleting removes the captions before the transcription rows.
 */
package app.core

import com.evrevia.olelo.inpersoncaptioning.data.datasource.db.InPersonCaptioningDB
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CaptionsRepositoryImpl(
    private val database: InPersonCaptioningDB
) : CaptionsRepository {

    override suspend fun updateText(id: Long, text: String) {
        database.transcriptionDao().updateName(id, text)
    }

    /**
     * Only the first map entry is used, and an empty map emits null.
     */
    override fun getTranscription(id: Long): Flow<TranscriptionModel?> {
        return database.transcriptionDao()
            .getWithCaptions(id)
            .map { entry ->
                entry.entries.firstOrNull()?.toTranscription()
            }
    }

    override fun getTranscriptionsFlow(): Flow<List<TranscriptionModel>> {
        return database.transcriptionDao().getAllWithCaptions().map {
            it.entries.map { entry -> entry.toTranscription() }
        }
    }

    /**
     * The status and isFinal values go to the DAO's updateRating together, in a single call.
     */
    override suspend fun updateStatus(id: Long, status: Int, isFinal: Boolean) {
        database.transcriptionDao().updateRating(id, status, isFinal)
    }

    /**
     * The model takes id, text and timestamps from the row, and each caption keeps only its text
     * and time.
     */
    private fun Map.Entry<Transcription, List<Caption>>.toTranscription(): TranscriptionModel {
        return TranscriptionModel(
            key.id,
            key.text,
            key.createdAt,
            key.updatedAt,
            this.value.map { CaptionModel(it.text, it.time) },
            key.isFinal,
        )
    }

    override suspend fun saveTranscription(transcription: TranscriptionModel): Long {
        // The new row always gets status -1 and isFinal true, whatever the model holds.
        val transcriptionId =
            database.transcriptionDao().insert(
                Transcription(
                    id = 0L,
                    text = transcription.text,
                    createdAt = transcription.createdAt,
                    updatedAt = transcription.updatedAt,
                    status = -1,
                    isFinal = true,
                )
            )
        // The row is read back by the id the insert returned, and this method returns that id.
        val transcriptionSaved =
            database.transcriptionDao().getById(transcriptionId)

        // If captions is null, no caption rows are written. Otherwise each caption is linked to
        // the saved transcription's id.
        transcription.captions?.let {
            database.captionDao().insertCaptions(
                it.map {
                    Caption(
                        transcriptionId = transcriptionSaved.id,
                        text = it.text,
                        time = it.time
                    )
                }
            )
        }
        return transcriptionSaved.id
    }

    override suspend fun deleteTranscriptions(ids: List<Long>) {
        // Captions for the given ids are deleted before the transcription rows themselves.
        database.captionDao().deleteCaptionsByTranscriptionIds(ids)
        database.transcriptionDao().deleteByIds(ids)
    }

    override suspend fun deleteTranscription(id: Long) {
        database.captionDao().deleteCaptionsByTranscriptionId(id)
        database.transcriptionDao().deleteById(id)
    }
}
