/*
 * Starts a request for the permission to draw over other apps. It tells the caller, logs an
 * analytics event, and then opens the system settings screen for that permission.
 */
package com.evrevia.olelo.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import common.Analytics
import common.ContextUtils
import o.MapBuilder

internal fun requestOverlayPermission(onPermissionRequested: (Boolean) -> Unit, context: Context) {
    // Runs first, always with true, so the caller hears of the request even when no activity is
    // found below.
    onPermissionRequested(true)
    Analytics.logEvent(eventId = "permission_requested", metadata = MapBuilder.build(Pair("name", "systemAlertWindow")))
    // Opens the system overlay settings from the hosting activity, if there is one
    val activity = ContextUtils.findActivity(context)
    if (activity != null) {
        activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
    }
}
