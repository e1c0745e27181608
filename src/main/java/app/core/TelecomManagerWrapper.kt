package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hands the app's calls to Android's TelecomManager: an incoming call is added under the app's
 * phone account, an outgoing one is placed with its extras.
 */
@Singleton
class TelecomManagerWrapper @Inject constructor(@ApplicationContext private val context: Context) {

    private val telecomManager: TelecomManager
        get() = context.getSystemService(TelecomManager::class.java)!!

    fun addNewIncomingCall(phoneAccountHandle: PhoneAccountHandle, extras: Bundle) {
        telecomManager.addNewIncomingCall(phoneAccountHandle, extras)
    }

    fun addIncomingCall(phoneAccountHandle: PhoneAccountHandle, extras: Bundle) =
        addNewIncomingCall(phoneAccountHandle, extras)

    @SuppressLint("MissingPermission")
    fun placeCall(address: Uri, extras: Bundle) {
        telecomManager.placeCall(address, extras)
    }

    fun placeOutgoingCall(address: Uri, extras: Bundle) = placeCall(address, extras)
}
