/*
 * Wraps a WebView that shows a web form inside a FrameLayout and handles page loads, errors,
 * navigation and file uploads. The constructor inflates the layout and finds the WebView, then
 * initWebView applies settings, registers a JavaScript bridge and installs both client objects.
 * When a page finishes loading, URL components from MeruUCM are posted into it, and scripts
 * requested through the bridge are queued onto the UI thread. A file upload spans two calls:
 * onShowFileChooser stores the page's callback and launches a picker, and the hosting activity
 * must pass the picker result to onFileChosen, which answers and clears that callback. Detaching
 * from the window answers any pending callback with null and clears data.
 */
package com.quasavo.ucm.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import com.quasavo.ucm.MeruUCM
import com.quasavo.ucm.logger.SDKLogger
import java.lang.ref.WeakReference
import com.evrevia.olelo.R.layout as LayoutIds
import com.evrevia.olelo.R.id as ViewIds
import org.json.JSONObject

class DSRFormWebView : FrameLayout {
    /**
     * Assigned in the constructor right after inflation. If that fails the constructor throws, so
     * every built instance has it set.
     */
    private lateinit var webView: WebView
    /**
     * Used to launch the picker; onFileChosen drops any activity result whose code differs, so
     * both sides must use this value.
     */
    private val fileChooserRequestCode = 1001
    /**
     * Held weakly, so toasts and the file chooser skip their work once the context has been
     * collected.
     */
    private val contextRef = WeakReference(context)
    /**
     * The page's pending upload callback. It is answered with a result or null and then cleared in
     * onFileChosen, on a new chooser request, or in cleanup.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    companion object {
        private const val TAG = "DSRFormWebView"
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        try {
            // With attachToRoot true the layout is attached to this FrameLayout, so the returned
            // view is this object and the WebView is found among its children.
            val view = LayoutInflater.from(context).inflate(LayoutIds.view_dsr_webview, this, true)
            webView = view.findViewById<WebView>(ViewIds.dsrWebView)!!
            initWebView()
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Failed to initialize DSRFormWebView: ${e.message}", e)
            throw IllegalStateException("DSRFormWebView initialization failed", e)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        try {
            val settings = webView.settings
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.setSupportMultipleWindows(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.loadsImagesAutomatically = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.setNeedInitialFocus(false)
            settings.allowFileAccess = true
            settings.allowContentAccess = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

            // Enable zoom capabilities
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false  // Hide the zoom buttons but keep pinch-to-zoom
            webView.isHorizontalScrollBarEnabled = true
            webView.isVerticalScrollBarEnabled = true

            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            
            // Security settings
            settings.allowUniversalAccessFromFileURLs = false
            settings.allowFileAccessFromFileURLs = false
            settings.setGeolocationEnabled(false)
            settings.databaseEnabled = false
            settings.saveFormData = false
            settings.savePassword = false

            // Clear any existing data
            webView.clearHistory()
            // Runs once per instance, before the bridge and clients are registered and before any
            // URL loads, so the view starts with no back history and no cached files.
            webView.clearCache(true)

            // Add JavaScript interface with error handling
            webView.addJavascriptInterface(
                DSRJavascriptBridge(context) { js -> postJavascript(this, js) },
                "meruAndroidBridge"
            )

            // Both clients are in place before loadUrl can run, since they decide navigation,
            // error display, uploads and permission answers for every page.
            webView.webViewClient = createWebViewClient()
            webView.webChromeClient = createWebChromeClient()

            SDKLogger.d(TAG, "WebView initialized successfully")
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error initializing WebView: ${e.message}", e)
            throw e
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                try {
                    super.onPageFinished(view, url)

                    // Post the MeruUCM URL components to the page
                    if (!MeruUCM.isInitialized()) {
                        SDKLogger.w(TAG, "MeruUCM not initialized, skipping URL components injection")
                        return
                    }
                    // The whole method stops early when MeruUCM is not initialized, which also
                    // skips the zoom script below. Otherwise the components are serialized with
                    // JSONObject, inlined into the script as an object literal and sent with
                    // window.postMessage to the page's own window; the "*" target does not
                    // restrict the receiving origin.
                    val urlComponents = MeruUCM.getInstance().getUrlComponents()
                    val jsonUrlComponents = JSONObject(urlComponents).toString()

                    val script = """
                        try {
                            window.postMessage($jsonUrlComponents, "*");
                        } catch (e) {
                            console.error("Error posting message:", e);
                        }
                    """.trimIndent()

                    // onPageFinished fires for each finished page load, so every navigation inside
                    // the WebView sends the message again.
                    view.evaluateJavascript(script) { result ->
                        SDKLogger.d(TAG, "URL components injected: $result")
                    }
                    
                    // Prevent automatic zoom on input focus
                    val preventZoomScript = """
                        try {
                            // Add viewport meta tag if not present
                            if (!document.querySelector('meta[name="viewport"]')) {
                                var meta = document.createElement('meta');
                                meta.name = 'viewport';
                                meta.content = 'width=device-width, initial-scale=1.0, user-scalable=yes, shrink-to-fit=no';
                                document.getElementsByTagName('head')[0].appendChild(meta);
                            }
                            
                            // Prevent automatic zoom on input focus
                            var inputs = document.querySelectorAll('input, textarea, select');
                            inputs.forEach(function(input) {
                                input.addEventListener('focus', function(e) {
                                    e.target.style.fontSize = '16px';
                                });
                            });
                        } catch (e) {
                            console.error("Error setting up zoom prevention:", e);
                        }
                    """.trimIndent()
                    
                    // The script adds a viewport tag only when the page lacks one, and sets a 16px
                    // font size on each input, textarea and select as it gains focus.
                    view.evaluateJavascript(preventZoomScript) { result ->
                        SDKLogger.d(TAG, "Zoom prevention script injected: $result")
                    }
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error in onPageFinished: ${e.message}", e)
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                try {
                    super.onReceivedError(view, request, error)
                    val errorMessage = "Web error: ${error.description}"
                    SDKLogger.e(TAG, errorMessage)
                    // The message is logged and, while the weak context is alive, toasted. This
                    // callback fires for failed subresources as well as the main page, so one load
                    // can produce several toasts.
                    contextRef.get()?.let {
                        Toast.makeText(it, errorMessage, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error handling WebView error: ${e.message}", e)
                }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                try {
                    super.onReceivedHttpError(view, request, errorResponse)
                    // Called for HTTP status codes of 400 or more; for example, a 404 shows "HTTP
                    // error: 404".
                    val errorMessage = "HTTP error: ${errorResponse.statusCode}"
                    SDKLogger.e(TAG, errorMessage)
                    contextRef.get()?.let {
                        Toast.makeText(it, errorMessage, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error handling HTTP error: ${e.message}", e)
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                try {
                    SDKLogger.e(TAG, "SSL error: ${error.primaryError}")
                    // Cancelling stops the load instead of proceeding past the certificate
                    // problem. The catch path cancels as well, so a failure while logging or
                    // toasting still ends in a cancel.
                    handler.cancel() // Cancel connection for security
                    contextRef.get()?.let {
                        Toast.makeText(it, "SSL error occurred", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error handling SSL error: ${e.message}", e)
                    handler.cancel()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return try {
                    // Only allow HTTP/HTTPS URLs
                    val url = request?.url?.toString()
                    !(url?.startsWith("https://") == true || url?.startsWith("http://") == true)
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error in shouldOverrideUrlLoading: ${e.message}", e)
                    true // Deny loading on error
                }
            }
        }
    }

    private fun createWebChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                return try {
                    // Any earlier callback still pending is answered with null before the new one
                    // is stored, so the page is not left waiting on it.
                    this@DSRFormWebView.filePathCallback?.onReceiveValue(null)
                    this@DSRFormWebView.filePathCallback = filePathCallback

                    val intent = fileChooserParams.createIntent()
                    val context = contextRef.get()
                    
                    when (context) {
                        is Activity -> {
                            // Returning true tells the WebView that this callback will be answered
                            // later through onFileChosen.
                            context.startActivityForResult(intent, fileChooserRequestCode)
                            true
                        }
                        null -> {
                            SDKLogger.w(TAG, "Context is null, cannot handle file chooser")
                            this@DSRFormWebView.filePathCallback = null
                            false
                        }
                        else -> {
                            // Try to unwrap the context to find an Activity
                            var currentContext: Context? = context
                            // Walks the ContextWrapper chain, for example a ContextThemeWrapper
                            // around the Activity, until it reaches an Activity or a context that
                            // is not a wrapper.
                            while (currentContext is ContextWrapper && currentContext !is Activity) {
                                currentContext = currentContext.baseContext
                            }
                            if (currentContext is Activity) {
                                currentContext.startActivityForResult(intent, fileChooserRequestCode)
                                true
                            } else {
                                SDKLogger.w(TAG, "No Activity context found for file upload")
                                // Returning false leaves the callback to the WebView, so it is
                                // no longer stored here.
                                this@DSRFormWebView.filePathCallback = null
                                Toast.makeText(context, "File upload not supported in this context", Toast.LENGTH_SHORT).show()
                                false
                            }
                        }
                    }
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error in onShowFileChooser: ${e.message}", e)
                    this@DSRFormWebView.filePathCallback = null
                    contextRef.get()?.let {
                        Toast.makeText(it, "File upload error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                    false
                }
            }

            override fun onPermissionRequest(request: PermissionRequest) {
                try {
                    // Deny permission requests for security
                    request.deny()
                    // Every resource the page asks for is refused, and the requested list is only
                    // logged.
                    SDKLogger.w(TAG, "Permission request denied: ${request.resources?.joinToString()}")
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error handling permission request: ${e.message}", e)
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                return try {
                    // Page console output is mapped to a label and always logged at debug level;
                    // TIP and LOG both become "LOG". Returning true marks the message as handled.
                    val level = when (consoleMessage.messageLevel()) {
                        ConsoleMessage.MessageLevel.ERROR -> "ERROR"
                        ConsoleMessage.MessageLevel.WARNING -> "WARNING"
                        ConsoleMessage.MessageLevel.DEBUG -> "DEBUG"
                        else -> "LOG"
                    }
                    SDKLogger.d(TAG, "WebView Console [$level]: ${consoleMessage.message()}")
                    true
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error handling console message: ${e.message}", e)
                    false
                }
            }
        }
    }

    /**
     * The bridge's lambda calls this with scripts to run in the page. Bridge methods are invoked
     * off the UI thread, but evaluateJavascript must run on it, so the call is posted to the
     * WebView's queue. The result is not collected.
     */
    private fun postJavascript(view: DSRFormWebView, js: String) {
        try {
            view.webView.post {
                try {
                    view.webView.evaluateJavascript(js, null)
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error evaluating JavaScript: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error posting JavaScript: ${e.message}", e)
        }
    }

    /**
     * These checks match DSRFormActivity. Blank or non-http(s) input throws, and the throw is
     * caught below, so the caller sees only a log entry and a toast such as "Error loading page:
     * Only HTTP/HTTPS URLs are allowed".
     */
    fun loadUrl(url: String) {
        try {
            if (url.isBlank()) {
                throw IllegalArgumentException("URL cannot be empty")
            }
            
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                throw IllegalArgumentException("Only HTTP/HTTPS URLs are allowed")
            }
            
            SDKLogger.d(TAG, "Loading URL: $url")
            webView.loadUrl(url)
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error loading URL: ${e.message}", e)
            contextRef.get()?.let {
                Toast.makeText(it, "Error loading page: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onFileChosen(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == fileChooserRequestCode) {
                // Only the single URI in data.data is read, so a result holds at most one file.
                // RESULT_OK with a URI gives a one-element array and logs 1 file; a cancel or a
                // missing URI gives null, which tells the page nothing was chosen, and logs 0.
                val results = if (resultCode == Activity.RESULT_OK && data?.data != null) {
                    arrayOf(data.data!!)
                } else {
                    null
                }
                filePathCallback?.onReceiveValue(results)
                // Cleared after answering, so cleanup or a later chooser request cannot answer the
                // same callback a second time.
                filePathCallback = null
                SDKLogger.d(TAG, "File chooser result processed: ${results?.size ?: 0} files")
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error handling file chooser result: ${e.message}", e)
            // On failure the page still receives a null answer, so its upload request ends.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    override fun onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow()
            // Detachment ends any pending upload with null, clears history and cache, and removes
            // the bridge registered under the same name in initWebView.
            cleanup()
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error during onDetachedFromWindow: ${e.message}", e)
        }
    }

    private fun cleanup() {
        try {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null

            // Clear WebView data
            webView.clearHistory()
            webView.clearCache(true)
            webView.removeJavascriptInterface("meruAndroidBridge")

            SDKLogger.d(TAG, "DSRFormWebView cleaned up")
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error during cleanup: ${e.message}", e)
        }
    }
}
