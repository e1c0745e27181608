package app.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.scheduledcalls.ScheduledCallsViewModel

/** Makes the older scheduled calls screen's view model on the application and the calendar's calls. */
class ScheduledCallsFactory(
    private val application: OleloApplication,
    private val scheduledCallManager: ConferenceInfoProvider,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ScheduledCallsViewModel(application, scheduledCallManager) as T
}
