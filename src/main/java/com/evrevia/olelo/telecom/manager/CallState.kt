/*
 * Where a call stands for the platform's telecom, as a core-telecom connection tracks it.
 */
package com.evrevia.olelo.telecom.manager

enum class CallState {
    RINGING,
    DIALING,
    ACTIVE,
    HOLDING,
    DISCONNECTED,
}
