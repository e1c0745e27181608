/*
 * Handles outgoing calls passed to the platform's call redirection. When the core is ready and the
 * call feature is enabled, it places the call through the app's own CallController and hands the
 * service to RedirectedCallHandler. A thrown error, or an unready or disabled feature, is logged,
 * reported to Crashlytics and handed to UnredirectedCallHandler instead.
 */
package com.evrevia.olelo;

import android.net.Uri;
import android.telecom.PhoneAccountHandle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.AccountManager;
import app.core.BaseCallRedirectionService;
import app.core.CallController;
import app.core.CallFeatures;
import app.core.Logger;
import app.core.RedirectedCallHandler;
import app.core.UnredirectedCallHandler;

import org.linphone.dialer.DialerActivity;

public class MyCallRedirectionService extends BaseCallRedirectionService {
    /**
     * These collaborators are public fields. onPlaceCall dereferences coreManager and callFeatures
     * without null checks, so they must be assigned before a call is placed.
     */
    public CallController callController;
    public AccountManager coreManager;
    public CallFeatures callFeatures;

    @Override
    public void onPlaceCall(Uri handle, PhoneAccountHandle phoneAccount, boolean isPrivileged) {
        Logger.info("[call-redirection] onPlaceCall: %s", handle.toString());
        if (this.coreManager.isReady() && this.callFeatures.isEnabled()) {
            try {
                String destination = DialerActivity.s1(handle.toString());
                // The same destination string is passed as both startCall arguments.
                this.callController.startCall(destination, destination);
                RedirectedCallHandler.handle(this);
                return;
            } catch (Throwable e) {
                Logger.logError(e, "Something went wrong with call redirection service");
                FirebaseCrashlytics.getInstance().recordException(e);
                UnredirectedCallHandler.handle(this);
                return;
            }
        }
        Logger.warn("Could not place call using call-redirection feature");
        FirebaseCrashlytics.getInstance().recordException(new Exception("call redirection unavailable"));
        UnredirectedCallHandler.handle(this);
    }
}
