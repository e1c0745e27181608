package com.evrevia.olelo.callhistory

/** The direction of a logged call as the history shows it; an incoming call may have been missed. */
sealed class CallType {
    data class Incoming(val isMissed: Boolean) : CallType()

    object Outgoing : CallType()
}
