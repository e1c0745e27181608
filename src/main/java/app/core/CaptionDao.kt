package app.core

/** The Caption table of the in-person captioning database; [CaptionDaoImpl] runs it. */
interface CaptionDao {
    suspend fun insertCaptions(captions: List<Caption>)

    suspend fun deleteCaptionsByTranscriptionIds(ids: List<Long>)

    suspend fun deleteCaptionsByTranscriptionId(id: Long)
}
