/*
 * What the app health screen shows: the health level, the events in force, whether caller ID is
 * active, and whether the window has focus.
 */
package common

import com.evrevia.olelo.appstatus.checks.AppHealthState
import com.evrevia.olelo.appstatus.checks.AppStatusCheck

data class AppHealthUiState(
    val healthState: AppHealthState,
    val events: List<AppStatusCheck.SystemEvent>,
    val callerIdActive: Boolean,
    val hasFocus: Boolean,
)
