/*
 * Things the app tells the user about its state (a call connected or ended, the audio route
 * changed, the SIP connection is being set up), each with a priority: of several, the screen
 * shows the one with the highest rank.
 */
package com.evrevia.olelo.appstatus.checks

sealed class AppStatusCheck(val priority: Priority) {
    enum class Priority(val rank: Int) {
        LOW(0),
        MEDIUM(1),
        HIGH(2),
    }

    sealed class CallEvent(priority: Priority) : AppStatusCheck(priority) {
        object CallConnectedEvent : CallEvent(Priority.LOW)
        object CallEndedEvent : CallEvent(Priority.MEDIUM)
    }

    sealed class SystemEvent(priority: Priority) : AppStatusCheck(priority) {
        object AudioRouteChangedEvent : SystemEvent(Priority.HIGH)
    }
}
