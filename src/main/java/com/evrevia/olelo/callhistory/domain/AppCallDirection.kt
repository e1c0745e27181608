package com.evrevia.olelo.callhistory.domain

/** Which side placed a call; code is the value stored in call_metadata.direction. */
enum class AppCallDirection(val code: Int) {
    OUTGOING(0),
    INCOMING(1);

    companion object {
        fun fromCode(code: Int): AppCallDirection = entries.firstOrNull { it.code == code } ?: OUTGOING
    }
}
