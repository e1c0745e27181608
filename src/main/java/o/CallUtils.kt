package o

import common.callId
import common.peerAddress
import org.linphone.core.Address
import org.linphone.core.Call
import org.linphone.core.CallLog

/**
 * Reads a call's id, direction and other party. The number of the other party is the user part of
 * its address.
 */
object CallUtils {
    fun callIdOf(call: Call): String = call.callId

    fun getCallId(call: Call): String? = call.callId.ifEmpty { null }

    fun getRemoteAddress(call: Call): Address? = call.peerAddress

    fun getNumber(call: Call): String? = call.peerAddress?.username

    fun getAddressString(call: Call): String? = getNumber(call)

    fun remoteAddressOf(call: Call): String? = getNumber(call)

    fun isIncoming(call: Call): Boolean? = call.dir?.let { it == Call.Dir.Incoming }

    /**
     * Seconds since the call was answered, as its log counts them.
     */
    fun durationSeconds(callLog: CallLog): Int = callLog.duration
}
