/*
 * A call's far end and log id as the in-call service reads them.
 */
package o

import common.callId
import org.linphone.core.Call

/** The id the call's log is kept under. */
val Call.callLogId: String
    get() = callLog?.callId ?: callId

/** The far end's number (its address's user part), null without an address. */
val Call.peerNumber: String?
    get() = remoteAddress?.username
