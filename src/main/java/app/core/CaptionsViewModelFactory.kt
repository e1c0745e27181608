package app.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevia.olelo.inpersoncaptioning.presentation.list.IPCListViewModel

/** Makes the in-person transcription list's view model on the given repository. */
class CaptionsViewModelFactory(private val repository: CaptionsRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = IPCListViewModel(repository) as T
}
