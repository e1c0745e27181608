/*
 * Builds the app's phone account anew on each call. The handle comes from the package name, the
 * connection service class name and a fixed id, so the handles of any two calls compare equal.
 * That is what lets PhoneAccountRegistrar and OutgoingCallAllowedCheck look up the registered
 * account from a freshly built one.
 */
package app.core

import android.content.ComponentName
import android.content.Context
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's self-managed phone account, served by its ConnectionService, for sip: and tel: calls.
 */
@Singleton
class PhoneAccountFactory @Inject constructor(@ApplicationContext private val context: Context) {

    fun create(): PhoneAccount {
        val handle = PhoneAccountHandle(ComponentName(context.packageName, CONNECTION_SERVICE), ACCOUNT_ID)
        // The label telecom shows is the application's label from its manifest.
        return PhoneAccount.builder(handle, context.applicationInfo.loadLabel(context.packageManager))
            .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
            .setSupportedUriSchemes(listOf(PhoneAccount.SCHEME_SIP, PhoneAccount.SCHEME_TEL))
            .build()
    }

    private companion object {
        const val CONNECTION_SERVICE = "com.evrevia.olelo.telecom.service.OleloConnectionService"
        const val ACCOUNT_ID = "olelo"
    }
}
