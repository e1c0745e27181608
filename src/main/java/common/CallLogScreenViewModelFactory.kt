package common

import com.evrevia.olelo.callhistory.details.CallLogScreenViewModel
import dagger.assisted.AssistedFactory

/** Builds the call-details view model for one call id. */
@AssistedFactory
interface CallLogScreenViewModelFactory {
    fun create(callId: String): CallLogScreenViewModel
}
