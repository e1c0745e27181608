/*
 * Why a call ended before or instead of connecting, as the call-failed screen tells it; code is the
 * SIP status the far end or the network gave (0 when none).
 */
package com.evrevia.olelo.incall

enum class CallEndReason(val code: Int) {
    SPAM_608(608),
    PEER_BUSY(486),
    GENERIC_ERROR(404),
    IO(503),
    UNKNOWN(0);

    companion object {
        /** The reason of a SIP status; a status no reason stands for gives GENERIC_ERROR. */
        fun fromCode(code: Int): CallEndReason = entries.firstOrNull { it.code == code } ?: GENERIC_ERROR
    }
}
