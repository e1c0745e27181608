/*
 * Handles call actions sent from notifications. It reads the call id from the NOTIFICATION_ID
 * extra and checks that the app context and the core are available. It then looks the call up by
 * that id and either accepts it or ends it through the conference manager.
 */
package org.linphone.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.CoreWrapper;
import o.LinphoneContext;
import app.core.Logger;
import app.core.ConferenceManager;

import org.linphone.core.Call;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "[notification]";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        String callId = intent.getStringExtra("NOTIFICATION_ID");
        // An empty or absent id ends handling at once, since every later step needs it to find the
        // call.
        if (TextUtils.isEmpty(callId)) {
            Logger.error("[%s] Missing call id extras", TAG);
            return;
        }

        Logger.info("[%s] Received intent - action: [%s] / call-id: [%s]", TAG, action, callId);

        // This runs before any core access, and when the context is not ready the intent is
        // dropped rather than retried.
        if (!LinphoneContext.isAvailable()) {
            try {
                Logger.error("[%s] Context not ready, aborting...", TAG);
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }

            return;
        }

        // Any other action is logged above and otherwise ignored.
        if (action.equals("org.linphone.ANSWER_CALL_ACTION")
                || action.equals("org.linphone.HANGUP_CALL_ACTION")
                || action.equals("com.captioncall.HANGUP_CALL_ACTION")
                || action.equals("com.captioncall.DECLINE_CALL_ACTION")) {
            CoreWrapper coreWrapper = CoreWrapper.INSTANCE;
            if (!coreWrapper.hasCore()) {
                Logger.error("[%s] Couldn't get Core instance", TAG);
                return;
            }

            Call call = coreWrapper.getCallById(callId);
            if (call == null) {
                Logger.error("[%s] Couldn't find call with call id: %s", TAG, callId);
                return;
            }

            // Only the answer action accepts; both hangup actions and the decline action end the
            // call the same way.
            if (action.equals("org.linphone.ANSWER_CALL_ACTION")) {
                ConferenceManager.getInstance().acceptCall(call);
            } else {
                ConferenceManager.getInstance().terminateCall(call);
            }
        }
    }
}
