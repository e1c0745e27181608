package com.evrevia.olelo.callhistory.domain

/** How a call ended; code is the value stored in call_metadata.status. */
enum class AppCallStatus(val code: Int) {
    SUCCESS(0),
    ABORTED(1),
    MISSED(2),
    DECLINED(3);

    companion object {
        fun fromCode(code: Int?): AppCallStatus? = entries.firstOrNull { it.code == code }
    }
}
