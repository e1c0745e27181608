/*
 * The app health screen's values as its view model keeps them: the system events in force,
 * whether caller ID is active, and whether the window has focus.
 */
package common

import com.evrevia.olelo.appstatus.checks.AppHealthState
import com.evrevia.olelo.appstatus.checks.AppStatusCheck

data class AppHealthModel(
    val events: List<AppStatusCheck.SystemEvent> = emptyList(),
    val isActive: Boolean = false,
    val hasFocus: Boolean = true,
) {
    fun toUiState() = AppHealthUiState(
        healthState = AppHealthState.from(events),
        events = events,
        callerIdActive = isActive,
        hasFocus = hasFocus,
    )
}
