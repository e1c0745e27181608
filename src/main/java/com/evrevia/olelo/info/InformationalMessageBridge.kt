/*
 * Exposes one JavaScript-callable method to a WebView page and forwards each call to a Kotlin
 * callback, with the message id put first.
 */
package com.evrevia.olelo.info

import android.webkit.JavascriptInterface
import app.core.Logger as PAPILog

class InformationalMessageBridge(
    private val callback: (String, String, String, String) -> Unit,
    private val messageId: String,
) {
    @JavascriptInterface
    fun onButtonTapped(
        buttonType: String,
        action: String,
        analyticsTitle: String,
    ) {
        PAPILog.i("onButtonTapped($buttonType, $action, $analyticsTitle")
        callback.invoke(messageId, buttonType, action, analyticsTitle)
    }
}
