/*
 * Getter-style Call methods that return the callId and peerAddress extension properties.
 */
package common

import org.linphone.core.Address
import org.linphone.core.Call

fun Call.getCallId(): String = callId

fun Call.getAddress(): Address? = peerAddress
