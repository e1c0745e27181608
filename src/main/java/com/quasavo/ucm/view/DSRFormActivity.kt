/*
 * Hosts a full-screen form page for a URL passed in the launching intent. onCreate finishes at
 * once if the URL is missing, blank or not http(s); otherwise it builds a DSRFormWebView, shows it
 * and loads the URL. Later lifecycle callbacks, back presses and activity results reach the inner
 * WebView through the dsrWebView field.
 */
package com.quasavo.ucm.view

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.quasavo.ucm.logger.SDKLogger
import com.evrevia.olelo.R.id as ViewIds

internal class DSRFormActivity : AppCompatActivity() {
    /**
     * Stays null when onCreate finishes early, so every later callback reaches it with ?. and then
     * does nothing.
     */
    private var dsrWebView: DSRFormWebView? = null

    companion object {
        private const val TAG = "DSRFormActivity"
        const val EXTRA_DSR_URL = "DSR_URL"
        const val EXTRA_REQUEST_CODE = "REQUEST_CODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            val url = intent.getStringExtra(EXTRA_DSR_URL)
            if (url.isNullOrBlank()) {
                SDKLogger.e(TAG, "Missing or empty DSR_URL in intent extras")
                finish()
                return
            }

            if (!isValidUrl(url)) {
                SDKLogger.e(TAG, "Invalid URL format: $url")
                finish()
                return
            }

            // The DSRFormWebView constructor throws IllegalStateException if inflation or WebView
            // setup fails; the catch below logs it and finishes the activity.
            dsrWebView = DSRFormWebView(this)
            setContentView(dsrWebView)
            dsrWebView?.loadUrl(url)

            SDKLogger.d(TAG, "DSRFormActivity created successfully with URL: $url")
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in onCreate: ${e.message}", e)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Every result is handed to the view, which acts only on its own file chooser request
            // code and ignores the rest. Without this forwarding, an upload started from the page
            // would never get its answer.
            dsrWebView?.onFileChosen(requestCode, resultCode, data)
            SDKLogger.d(TAG, "Activity result processed: requestCode=$requestCode, resultCode=$resultCode")
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in onActivityResult: ${e.message}", e)
        }
    }

    override fun onBackPressed() {
        try {
            // Back first walks the page's own history and closes the activity only when there is
            // no earlier page.
            val webView = dsrWebView?.findViewById<WebView>(ViewIds.dsrWebView)
            if (webView?.canGoBack() == true) {
                webView.goBack()
            } else {
                super.onBackPressed()
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in onBackPressed: ${e.message}", e)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        try {
            dsrWebView = null
            super.onDestroy()
            SDKLogger.d(TAG, "DSRFormActivity destroyed")
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in onDestroy: ${e.message}", e)
            super.onDestroy()
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            val webView = dsrWebView?.findViewById<WebView>(ViewIds.dsrWebView)
            webView?.onResume()
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in onResume: ${e.message}", e)
            super.onResume()
        }
    }

    override fun onPause() {
        try {
            super.onPause()
            val webView = dsrWebView?.findViewById<WebView>(ViewIds.dsrWebView)
            webView?.onPause()
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in onPause: ${e.message}", e)
            super.onPause()
        }
    }

    private fun isValidUrl(url: String): Boolean {
        return try {
            url.startsWith("https://") || url.startsWith("http://")
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error validating URL: ${e.message}", e)
            false
        }
    }
}
