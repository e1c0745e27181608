/*
 * Checks for and performs registration of the account that PhoneAccountFactory builds, finding it
 * by that account's handle. TelecomManager is fetched on each use. Calling register again
 * overwrites the account registered under the same handle.
 */
package app.core

import android.content.Context
import android.telecom.TelecomManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Registers the app's phone account with Android's Telecom, so the ConnectionService can carry
 * its calls.
 */
@Singleton
class PhoneAccountRegistrar @Inject constructor(
    @ApplicationContext private val context: Context,
    private val phoneAccountFactory: PhoneAccountFactory,
) {
    private val telecomManager: TelecomManager
        get() = context.getSystemService(TelecomManager::class.java)!!

    fun isRegistered(): Boolean =
        telecomManager.getPhoneAccount(phoneAccountFactory.create().accountHandle) != null

    fun register() {
        Logger.i("[telecom] registering the phone account")
        telecomManager.registerPhoneAccount(phoneAccountFactory.create())
    }
}
