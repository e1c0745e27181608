/*
 * What the app tells the user about its state. System events are shown on the app health screen
 * and in the main screen's status banner: the SIP connection still being set up, a support reply
 * waiting, the audio route having changed. Call events tell the call screens that a call connected
 * or ended.
 */
package com.evrevia.olelo.appstatus.checks

sealed class AppStatusCheck {
    sealed class SystemEvent : AppStatusCheck() {
        object SupportChat : SystemEvent()

        object AudioRouteChangedEvent : SystemEvent()
    }

    /** The SIP connection's states that the user is told of; each is a system event. */
    sealed class Connection : SystemEvent() {
        object Progress : Connection()
    }

    sealed class CallEvent : AppStatusCheck() {
        object CallConnectedEvent : CallEvent()

        object CallEndedEvent : CallEvent()
    }
}
