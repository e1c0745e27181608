/*
 * Plain-function forms of the Call extensions callId and peerAddress.
 */
package common

import org.linphone.core.Address
import org.linphone.core.Call

fun getCallId(call: Call): String = call.callId

fun getAddress(call: Call): Address? = call.peerAddress
