/*
 * Decides, for each link a WebView page follows, whether the WebView loads it or another app gets
 * it through a view intent.
 */
package com.evrevia.olelo.info

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.firebase.crashlytics.FirebaseCrashlytics

class InformationalMessageWebViewClient(
    private val allowNavigation: Boolean,
    private val initialUrl: String?,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        // Returning false lets the WebView load the link itself. That happens only for a
        // URL-backed page with navigation off. Every other link goes to an outside activity, and
        // returning true stops the WebView loading it, even if starting the activity failed.
        if (!allowNavigation && initialUrl != null) {
            return false
        }

        try {
            request?.url?.let { uri ->
                Intent(Intent.ACTION_VIEW, uri).also {
                    view?.context?.startActivity(it)
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return true
    }
}
