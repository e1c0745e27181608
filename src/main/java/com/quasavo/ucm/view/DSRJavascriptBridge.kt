package com.quasavo.ucm.view

import android.content.Context

/**
 * The object the DSR web form reaches as "meruAndroidBridge"; scripts for the page go back through
 * runScript, which posts them to the form's WebView.
 */
class DSRJavascriptBridge(
    private val context: Context,
    private val runScript: (String) -> Unit,
)
