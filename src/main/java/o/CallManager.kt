package o

import app.core.Logger
import com.evrevia.olelo.linphone.LinphoneApi
import javax.inject.Inject
import javax.inject.Singleton
import org.linphone.core.Call
import org.linphone.core.Reason

/**
 * Places, ends and declines SIP calls on the app's core. A number (or SIP URI) is turned into an
 * address on the default account's domain and invited; the telecom layer follows the call through
 * its states. Every place-a-call member takes the name of the screen or flow it came from, which is
 * logged. getInstance gives the app's one instance to code that is not injected.
 */
@Singleton
class CallManager @Inject constructor(private val linphoneApi: LinphoneApi) {

    /**
     * The last number or address a call was placed to, empty before the first.
     */
    @Volatile
    private var lastDestination: String = ""

    init {
        instance = this
    }

    /**
     * Returns the new call, or null when there is no core, the destination makes no address or
     * the core refused the call.
     */
    fun placeCall(destination: String, analyticsSourceName: String): Call? {
        Logger.i("[callManager] placing call from %s", analyticsSourceName)
        val address = linphoneApi.interpretUrl(destination)
        if (address == null) {
            Logger.w("[callManager] no address for the destination, no call placed")
            return null
        }
        val params = linphoneApi.createCallParams(null) ?: return null
        lastDestination = destination
        val call = linphoneApi.inviteAddress(address, params)
        if (call == null) {
            Logger.w("[callManager] the core did not place the call")
        }
        return call
    }

    fun dial(number: String, source: String = ""): Call? = placeCall(number, source)

    fun dialNumber(number: String, source: String): Call? = placeCall(number, source)

    fun startCall(number: String, source: String): Call? = placeCall(number, source)

    fun call(number: String, source: String): Call? = placeCall(number, source)

    fun inputText(): String = lastDestination

    /**
     * With a reason, a call still ringing in is declined with it; any other call is ended.
     */
    fun terminateCall(call: Call, reason: Reason? = null) {
        Logger.i("[callManager] terminating call %s", call.callLog?.callId)
        val ringing = call.state == Call.State.IncomingReceived || call.state == Call.State.IncomingEarlyMedia
        if (reason != null && ringing) {
            call.decline(reason)
        } else {
            call.terminate()
        }
    }

    fun declineCall(call: Call, reason: Reason) {
        Logger.i("[callManager] declining call %s", call.callLog?.callId)
        linphoneApi.declineCall(call, reason)
    }

    companion object {
        @Volatile
        private var instance: CallManager? = null

        @JvmStatic
        fun getInstance(): CallManager =
            instance ?: throw IllegalStateException("[callManager] CallManager not created yet")
    }
}
