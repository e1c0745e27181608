package app.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevia.olelo.inpersoncaptioning.presentation.record.IPCRecordViewModel

/** Makes the in-person record screen's view model on the given repository and transcriber. */
class IPCRecordViewModelFactory(
    private val repository: CaptionsRepository,
    private val transcriber: SpeechTranscriber,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = IPCRecordViewModel(repository, transcriber) as T
}
