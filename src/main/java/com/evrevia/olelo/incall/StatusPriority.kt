/*
 * How much an app status event matters on the connected-call screen, which shows the one that
 * matters most: the SIP connection failing over an audio route change over a call's own news.
 */
package com.evrevia.olelo.incall

import com.evrevia.olelo.appstatus.checks.AppStatusCheck

enum class StatusPriority(val rank: Int) {
    LOW(0),
    MEDIUM(1),
    HIGH(2),
}

val AppStatusCheck.priority: StatusPriority
    get() = when (this) {
        is AppStatusCheck.Connection -> StatusPriority.HIGH
        is AppStatusCheck.SystemEvent -> StatusPriority.MEDIUM
        is AppStatusCheck.CallEvent -> StatusPriority.LOW
    }
