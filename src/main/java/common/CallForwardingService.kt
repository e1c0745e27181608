/*
 * Turns carrier call forwarding of the user's mobile number to the app's number on and off: it
 * recognises the carrier by the network operator's name, builds that carrier's code and hands it
 * to the phone's dialer, where the user places it. Whether forwarding was last turned on is kept
 * in the app preferences.
 */
package common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import app.core.AuthData
import com.evrevia.olelo.callforwarding.Carrier
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallForwardingService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val authData: AuthData,
    private val appPreferences: AppPreferences,
) {
    fun isEnabled(): Boolean = appPreferences.getBoolean(KEY_ENABLED, false, TABLE)

    /** Does nothing while the app's number is not known. */
    fun enable() {
        val number = authData.phoneNumber?.removePrefix("1") ?: return
        openDialer(context, CallForwardingCodes.decorateNumberForCallForwardEnable(carrierCode(), number))
        appPreferences.putBoolean(KEY_ENABLED, true, TABLE)
    }

    fun disable() {
        openDialer(context, CallForwardingCodes.getCallForwardDisableCode(carrierCode()))
        appPreferences.putBoolean(KEY_ENABLED, false, TABLE)
    }

    private fun carrierCode(): String =
        Carrier.fromOperatorName(context.getSystemService(TelephonyManager::class.java)?.networkOperatorName)?.code.orEmpty()

    private companion object {
        const val TABLE = "call_forwarding"
        const val KEY_ENABLED = "enabled"
    }
}

/** Opens the phone's dialer with code typed in; "#" is encoded so it stays part of the number. */
fun openDialer(context: Context, code: String) {
    context.startActivity(
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(code))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
