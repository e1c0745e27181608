/*
 * Whether a ringing call may be handed to the platform's telecom through the app's phone account:
 * the account is registered and telecom permits a new incoming call on it now.
 */
package app.core

import android.content.Context
import android.telecom.TelecomManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class IncomingCallAllowedCheck @Inject constructor(
    @ApplicationContext private val context: Context,
    private val phoneAccountRegistrar: PhoneAccountRegistrar,
    private val phoneAccountFactory: PhoneAccountFactory,
) {
    fun isAllowed(): Boolean = phoneAccountRegistrar.isRegistered() &&
        context.getSystemService(TelecomManager::class.java)!!.isIncomingCallPermitted(phoneAccountFactory.create().accountHandle)

    operator fun invoke(): Boolean = isAllowed()
}
