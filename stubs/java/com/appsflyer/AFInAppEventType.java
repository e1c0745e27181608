/*
 * Stand-in for the AppsFlyer SDK's in-app event names the app logs.
 */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";

    private AFInAppEventType() {
    }
}
