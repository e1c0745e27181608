/*
 * Keys of the values the main activity shares with the screens through ScreenSharedState.
 */
package com.evrevia.olelo.main

enum class ScreenSharedStateType {
    /** The activity's AppNavigator, through which view models navigate. */
    NAV_CONTROLLER,

    /** A StateFlow<Boolean> that is true while the main window has focus. */
    WINDOW_FOCUS_STATE_FLOW,
}
