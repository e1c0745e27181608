/*
 * A call's far end as the in-call service reads it.
 */
package o

import org.linphone.core.Call

/** The far end's number (its address's user part), null without an address. */
val Call.peerNumber: String?
    get() = remoteAddress?.username
