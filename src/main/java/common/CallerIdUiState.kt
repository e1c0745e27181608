/*
 * What the caller ID screen draws: the enrolment state, the validated number, whether a request
 * runs and whether the last one failed.
 */
package common

import com.evrevia.olelo.callerid.CallerIdState

data class CallerIdUiState(
    val state: CallerIdState = CallerIdState.NOT_ENROLLED,
    val callerIdNumber: String? = null,
    val isLoading: Boolean = false,
    val hasError: Boolean = false,
)
