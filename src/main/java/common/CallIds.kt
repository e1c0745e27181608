package common

import org.linphone.core.Address
import org.linphone.core.Call

/**
 * The call's SIP Call-ID, read from its call log; empty when there is none yet.
 */
val Call.callId: String
    get() = callLog?.callId ?: ""

fun Call.callId(): String = callId

/**
 * The address of the other party of the call.
 */
val Call.peerAddress: Address?
    get() = remoteAddress
