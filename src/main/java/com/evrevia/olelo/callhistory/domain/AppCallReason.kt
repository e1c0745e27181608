package com.evrevia.olelo.callhistory.domain

/** Why a call ended as it did; code is the value stored in call_metadata.reason. */
enum class AppCallReason(val code: Int) {
    NONE(0),
    NOT_ANSWERED(1),
    DECLINED_NUMBER_BLOCKED_BY_USER(2);

    companion object {
        fun fromCode(code: Int?): AppCallReason? = entries.firstOrNull { it.code == code }
    }
}
