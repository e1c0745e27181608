/*
 * Stand-in for the Intercom SDK's push client: keeps the push token sent to it, tells Intercom's pushes
 * (data whose "receiver" is "intercom_sdk") from the app's own, and records each Intercom push it is
 * handed in the device log; it shows no notification. No network.
 */
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public final class IntercomPushClient {
    private static final String TAG = "IntercomPush";

    private String token;

    public synchronized void sendTokenToIntercom(Application application, String token) {
        this.token = token;
        Log.i(TAG, "push token registered");
    }

    public boolean isIntercomPush(Map<String, String> data) {
        return "intercom_sdk".equals(data.get("receiver"));
    }

    public synchronized void handlePush(Application application, Map<String, String> data) {
        if (isIntercomPush(data)) {
            Log.i(TAG, "push " + data + " for token " + token + " (recorded, no notification shown)");
        }
    }
}
