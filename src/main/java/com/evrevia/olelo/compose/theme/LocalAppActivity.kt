/*
 * The Activity that hosts the current composition, found by unwrapping LocalContext.
 */
package com.evrevia.olelo.compose.theme

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalContext

object LocalAppActivity {
    /** Null when the composition is not hosted by an Activity. */
    val current: Activity?
        @Composable
        @ReadOnlyComposable
        get() = LocalContext.current.findActivity()

    private tailrec fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}
