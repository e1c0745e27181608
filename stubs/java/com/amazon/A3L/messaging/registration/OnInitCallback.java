/*
 * Stand-in for the Amazon A3L messaging SDK's init callback: receives the registration result.
 */
package com.amazon.A3L.messaging.registration;

public abstract class OnInitCallback {
    public abstract void onReady(InitCallbackResponse response);
}
