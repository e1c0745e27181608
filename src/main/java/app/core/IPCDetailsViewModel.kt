package app.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * A saved in-person transcription: its name, date, length and transcript rows. While its rating
 * prompt is on, the rows end with the rating row; a rating is stored and the prompt turned off,
 * and the screen is told to thank the user. Closing the prompt turns it off unrated.
 */
class IPCDetailsViewModel(private val repository: CaptionsRepository) : ViewModel() {
    class Details(val name: String, val date: String, val duration: String, val items: List<EntryAdapter.Item>)

    private val ratingPrompt = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    fun observeDetails(id: Long): Flow<Details?> = repository.getTranscription(id).map { transcription ->
        transcription?.let {
            val items = CaptionMapper.toItems(it.captions.orEmpty().map { caption -> Caption(caption.time, caption.text) })
            Details(
                it.text,
                SimpleDateFormat("MMMM d', 'yyyy", Locale.getDefault()).format(Date(it.createdAt)),
                String.format(Locale.ROOT, "%02d:%02d", it.updatedAt / 60_000, it.updatedAt / 1000 % 60),
                if (it.isFinal) items + EntryAdapter.Item.Rating({ rating -> rate(id, rating) }, { closeRating(id) }) else items,
            )
        }
    }

    fun observeRatingPrompt(): Flow<Boolean> = ratingPrompt

    fun deleteTranscription(id: Long) {
        viewModelScope.launch { repository.deleteTranscription(id) }
    }

    fun updateName(id: Long, name: String) {
        viewModelScope.launch { repository.updateText(id, name) }
    }

    private fun rate(id: Long, rating: Int) {
        viewModelScope.launch {
            repository.updateStatus(id, rating, false)
            ratingPrompt.emit(true)
        }
    }

    private fun closeRating(id: Long) {
        viewModelScope.launch { repository.updateStatus(id, -1, false) }
    }
}
