package app.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the in-person transcription details' view model on the given repository. */
class IPCDetailsViewModelFactory(private val repository: CaptionsRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = IPCDetailsViewModel(repository) as T
}
