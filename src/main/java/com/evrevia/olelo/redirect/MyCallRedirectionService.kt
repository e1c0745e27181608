/*
 * Intercepts outgoing calls and, when DeviceInfo reports a connection, places the call through
 * CallPlacer and reports success. Otherwise, or if anything in that path throws, it logs, records
 * an exception to Crashlytics and reports failure. Hilt fills the injected fields when the service
 * is created, before onPlaceCall can use them.
 */
package com.evrevia.olelo.redirect

import android.net.Uri
import android.telecom.CallRedirectionService
import android.telecom.PhoneAccountHandle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.linphone.LinphoneLifecycle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import o.CallPlacer
import o.DeviceInfo
import app.core.Logger
import o.RedirectFailure
import o.RedirectSuccess

/**
 * Call redirection service that hands outgoing calls to the app when the network is connected.
 */
@AndroidEntryPoint(CallRedirectionService::class)
class MyCallRedirectionService : Hilt_MyCallRedirectionService() {
    @Inject
    lateinit var linphoneLifecycle: LinphoneLifecycle

    @Inject
    lateinit var networkConnectivityCheck: DeviceInfo

    override fun onPlaceCall(
        uri: Uri,
        phoneAccountHandle: PhoneAccountHandle,
        allowInteractiveResponse: Boolean,
    ) {
        Logger.i("[callRedirection] onPlaceCall: %s", uri.toString())
        // Connectivity is checked once per call, and a false result skips CallPlacer entirely.
        val isConnected = networkConnectivityCheck.isConnected()
        Logger.i("[callRedirection] isConnected: $isConnected")
        if (isConnected) {
            try {
                CallPlacer.place(this, uri)
                RedirectSuccess.report(this)
            } catch (e: Throwable) {
                // Throwable is caught rather than only Exception, so any error from placing the
                // call or reporting success ends in a failure report.
                Logger.e(e, "[callRedirection] Something went wrong with call redirection service")
                FirebaseCrashlytics.getInstance().recordException(e)
                RedirectFailure.report(this)
            }
        } else {
            Logger.w("[callRedirection] Could not place call using call redirection feature")
            // This path has no real exception, so a new one is recorded to make the offline case
            // show up in Crashlytics.
            FirebaseCrashlytics.getInstance().recordException(Exception("call redirection unavailable"))
            RedirectFailure.report(this)
        }
    }

    companion object
}
