/*
 * Stand-in for the Intercom SDK's client, the in-app messenger stand-in (the SDK is not served): keeps
 * the keys given to initialize, the logged-in user, the in-app message visibility and bottom padding,
 * and records each request to show the messenger (present, message composer, push) in the device log;
 * it opens no screen. Logging a user in checks the keys as the service would refuse them: a missing or
 * placeholder key ("YOUR_...") fails the login through the callback. No network.
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public final class Intercom {
    private static final String TAG = "Intercom";
    private static Intercom client;

    private final String apiKey;
    private final String appId;
    private Visibility inAppMessageVisibility = Visibility.VISIBLE;
    private int bottomPadding;
    private String userId;
    private boolean loggedIn;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
        Log.i(TAG, "initialized for app " + appId);
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize has not been called");
        }
        return client;
    }

    public synchronized void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
        Log.i(TAG, "in-app messages " + visibility);
    }

    public synchronized void setBottomPadding(int padding) {
        bottomPadding = padding;
    }

    public synchronized void present(IntercomSpace space) {
        Log.i(TAG, "present " + space + " for " + describeUser() + " (recorded, no screen opened)");
    }

    public synchronized void displayMessageComposer() {
        Log.i(TAG, "message composer for " + describeUser() + " (recorded, no screen opened)");
    }

    public synchronized void handlePushMessage() {
        Log.i(TAG, "pending push message for " + describeUser() + " (recorded, no screen opened)");
    }

    public void loginIdentifiedUser(Registration registration, IntercomStatusCallback callback) {
        IntercomError error = checkKeys();
        if (error == null) {
            synchronized (this) {
                userId = registration.getUserId();
                loggedIn = true;
            }
            Log.i(TAG, "logged in " + registration);
            callback.onSuccess();
        } else {
            callback.onFailure(error);
        }
    }

    public void loginUnidentifiedUser() {
        IntercomError error = checkKeys();
        if (error == null) {
            synchronized (this) {
                userId = null;
                loggedIn = true;
            }
            Log.i(TAG, "logged in an unidentified user");
        } else {
            Log.w(TAG, "login refused: " + error);
        }
    }

    private IntercomError checkKeys() {
        if (isPlaceholder(apiKey) || isPlaceholder(appId)) {
            return new IntercomError(401, "The app id or API key is missing or not valid");
        }
        return null;
    }

    private static boolean isPlaceholder(String key) {
        return key == null || key.trim().isEmpty() || key.startsWith("YOUR_");
    }

    private String describeUser() {
        if (!loggedIn) {
            return "no user";
        }
        return (userId == null ? "unidentified user" : "user " + userId) + ", visibility " + inAppMessageVisibility
                + ", bottom padding " + bottomPadding;
    }

    public enum Visibility { GONE, VISIBLE }
}
