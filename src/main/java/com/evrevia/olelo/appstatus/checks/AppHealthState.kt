/*
 * How healthy the app is, from the system events in force: poor while the connection is not ready
 * (calls can't be placed or received), fair while any other event is pending, perfect with none.
 */
package com.evrevia.olelo.appstatus.checks

enum class AppHealthState {
    POOR,
    FAIR,
    PERFECT,
    ;

    companion object {
        fun from(events: List<AppStatusCheck.SystemEvent>): AppHealthState = when {
            events.any { it is AppStatusCheck.Connection } -> POOR
            events.isNotEmpty() -> FAIR
            else -> PERFECT
        }
    }
}
