/*
 * Central analytics helper. Every event method builds a Bundle and passes it to
 * logEventWithBundle, which gets the FirebaseAnalytics instance lazily, sends the event only in
 * non-debug builds and always writes a local log line. Other methods set user properties through
 * UserPropertyLogger: display size, font scale, appearance, attribution and certification version.
 * Two kinds of flag kept in a private SharedPreferences file make some events fire at most once
 * while the flag stays stored: the overlay-permission grant and any event passed to
 * trackEventOnlyOnce. The shared utcDateFormat parses attribution timestamps in UTC.
 */
package app.core

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import com.amazon.A3L.messaging.RemoteMessage
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.OleloApplication
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object AnalyticsTracker {
    /** The same object, for Java callers. */
    @JvmField val instance: AnalyticsTracker = this

    /**
     * Name of the private SharedPreferences file that holds the one-time flags used by
     * logDrawOverlayPermission and trackEventOnlyOnce.
     */
    private const val PREFS = "olelo_analytics_prefs"
    private const val KEY_HAD_DRAW_ON_TOP = "had_draw_on_top"
    /**
     * Put in front of an event name to build that event's own flag key, so each event name is
     * tracked separately.
     */
    private const val KEY_PREFIX_ONLY_ONCE = "only_once_"

    /**
     * Pattern with millisecond precision, fixed to UTC so that parsed attribution times don't
     * depend on the device time zone; parseTimestampSeconds uses it.
     */
    val utcDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Null until the first call to logEventWithBundle creates it; the same instance is reused
     * after that.
     */
    private var firebaseAnalytics: com.google.firebase.analytics.FirebaseAnalytics? = null

    @JvmStatic
    fun logEvent(eventName: String) {
        logEventWithBundle(eventName)
    }

    @JvmStatic
    fun logEventWithBundle(eventName: String, bundle: Bundle? = null) {
        // The lookup uses the application context on first use, so events can be logged without
        // any earlier setup call on this object.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(
                OleloApplication.applicationProvider.value
            )
        }
        // Debug builds skip the remote send but still reach the local log line below.
        if (!AppAnalytics.INSTANCE.isDebugBuild) {
            firebaseAnalytics?.logEvent(eventName, bundle)
        }
        Logger.info("[analytics] event: $eventName options: $bundle")
    }

    /**
     * Turns selected log lines into events by matching text. A line that begins with the
     * legacy-import message logs debug_migrated_call_history. A line that both begins with the
     * same-address message and contains the busy-refusal phrase logs
     * error_call_refused_because_initiated. Every other line is ignored.
     */
    fun handleOleloLog(oleloLog: String) {
        if (oleloLog.startsWith("Successful import of legacy call logs", ignoreCase = true)) {
            logEvent("debug_migrated_call_history")
        } else if (oleloLog.contains("is initiated, refusing this one with busy message")
            && oleloLog.startsWith("Receiving a call while one with same address")
        ) {
            logEventWithBundle("error_call_refused_because_initiated")
        }
    }

    /**
     * Logs one of three stages of handling a remote message, chosen by which optional timestamps
     * are given, with formatted instants and millisecond deltas; any exception goes to
     * Logger.error and then no event is logged.
     */
    fun logNotificationReceived(
        remoteMessage: RemoteMessage,
        linphoneState: String,
        receivedTime: Date,
        willProcessTime: Date?,
        didProcessTime: Date?,
    ) {
        try {
            // The sent time may be null; then every server-relative delta is null and the
            // server_time_sent_instant key is left out.
            val sentTime = RemoteMessageParser.getSentTime(remoteMessage)
            // millisBetween gives end minus start: sent at t and received at t+250 ms yields 250,
            // and the result is negative when the received time comes before the sent time by the
            // two clocks.
            val deltaNativeFromServerMillis = millisBetween(sentTime, receivedTime)
            val deltaWillProcessFromServerMillis = millisBetween(sentTime, willProcessTime)
            val deltaDidProcessFromServerMillis = millisBetween(sentTime, didProcessTime)
            val deltaWillProcessLocalMillis = millisBetween(receivedTime, willProcessTime)
            // Local processing time is measured from will-process to did-process, not from
            // receipt.
            val deltaDidProcessLocalMillis = millisBetween(willProcessTime, didProcessTime)
            val bundle = Bundle().apply {
                putString("notification_type", RemoteMessageParser.getMessageType(remoteMessage))
                putString("notification_subtype", RemoteMessageParser.notificationSubtype(remoteMessage))
                putString("linphone_state", linphoneState)
                sentTime?.let { putString("server_time_sent_instant", InstantFormatter.format(it)) }
                putString("received_instant", InstantFormatter.format(receivedTime))
                willProcessTime?.let { putString("will_process_instant", InstantFormatter.format(it)) }
                didProcessTime?.let { putString("did_process_instant", InstantFormatter.format(it)) }
            }

            val eventName: String
            // No processing time is given, so only the receipt stage has happened and only the
            // server delta applies.
            if (willProcessTime == null && didProcessTime == null) {
                eventName = "notification_received"
                deltaNativeFromServerMillis?.let { bundle.putLong("delta_millis_from_server", it) }
            } else if (willProcessTime != null && didProcessTime == null) {
                eventName = "notification_will_process"
                deltaWillProcessFromServerMillis?.let {
                    bundle.putLong("delta_millis_from_server", it)
                }
                deltaWillProcessLocalMillis?.let { bundle.putLong("delta_millis_local", it) }
            } else if (willProcessTime != null && didProcessTime != null) {
                eventName = "notification_did_process"
                deltaDidProcessFromServerMillis?.let {
                    bundle.putLong("delta_millis_from_server", it)
                }
                deltaDidProcessLocalMillis?.let { bundle.putLong("delta_millis_local", it) }
            } else {
                eventName = "error_notification_this_shouldnt_happen"
            }

            logEventWithBundle(eventName, bundle)
        } catch (t: Exception) {
            Logger.error(t)
        }
    }

    fun logIncomingCallShown(callID: String, notificationId: Int) {
        val bundle = Bundle().apply {
            putString("call_id", callID)
            putInt("notification_id", notificationId)
        }
        logEventWithBundle("notification_incoming_call_shown", bundle)
    }

    fun logBackNavigation() {
        logButtonTap("global", "back")
    }

    fun logPermissionResult(permission: String, grantResult: Int) {
        // Only these five permissions are reported; any other permission maps to null and nothing
        // is logged.
        val permissionCategory = when (permission) {
            Manifest.permission.READ_PHONE_STATE -> "phone state"
            Manifest.permission.READ_PHONE_NUMBERS -> "read phone numbers"
            Manifest.permission.BLUETOOTH_CONNECT -> "bluetooth"
            Manifest.permission.POST_NOTIFICATIONS -> "notifications"
            Manifest.permission.RECORD_AUDIO -> "microphone"
            else -> null
        }
        val result = if (grantResult == PackageManager.PERMISSION_GRANTED) "allow" else "dont allow"
        // Recorded as a button tap in view "permission", with the category as view type and
        // "allow" or "dont allow" as the tap name.
        permissionCategory?.let { logButtonTapWithType("permission", it, result) }
    }

    fun logViewShown(viewName: String) {
        logViewShownWithType(viewName, null)
    }

    fun logViewShownWithType(viewName: String?, viewType: String?) {
        logViewShownDetailed(viewName, viewType, null, null)
    }

    /**
     * The shorter view-shown methods end here; a null argument leaves its key out of the bundle.
     */
    fun logViewShownDetailed(
        viewName: String?,
        viewType: String?,
        parentViewName: String?,
        parentViewType: String?,
    ) {
        val bundle = Bundle().apply {
            viewName?.let { putString("view_name", it) }
            viewType?.let { putString("view_type", it) }
            parentViewName?.let { putString("parent_view_name", it) }
            parentViewType?.let { putString("parent_view_type", it) }
        }
        logEventWithBundle("ui_view_shown", bundle)
        // Also stores the last shown view as "name;type", with an empty type when there is none,
        // so viewName settings with a null type gives "settings;"; nothing is stored when viewName
        // is null.
        viewName?.let { UserPropertyLogger.setKey("last_ui_view_shown", "$it;${viewType ?: ""}") }
    }

    /**
     * Converts a UTC timestamp string to whole epoch seconds, dropping the milliseconds by integer
     * division; null, non-string values and strings that fail to parse all give null.
     */
    fun parseTimestampSeconds(value: Any?): Long? {
        if (value == null) return null
        if (value is String) {
            try {
                return utcDateFormat.parse(value)?.time?.div(1000)
            } catch (e: ParseException) {
                // ignore
            }
        }
        return null
    }

    /**
     * Logs permission_granted for the overlay permission the first time it is seen granted on
     * Android 10 or later; after that the stored flag stops any further event, even if the
     * permission is revoked and granted again.
     */
    fun logDrawOverlayPermission(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            if (!prefs.getBoolean(KEY_HAD_DRAW_ON_TOP, false)) {
                if (AccountManager.getInstance().canDrawOverlays()) {
                    // The flag is written before logging, and apply() saves it in the background.
                    prefs.edit().putBoolean(KEY_HAD_DRAW_ON_TOP, true).apply()
                    val bundle = Bundle().apply {
                        putString("name", "systemAlertWindow")
                    }
                    logEventWithBundle("permission_granted", bundle)
                }
            }
        }
    }

    /**
     * Campaign from the last first-launch attribution that handleConversionData processed; null
     * before that or when no campaign was found. Only this object can set it.
     */
    var lastAttributionCampaign: String? = null
        private set

    /**
     * Returns null when either date is missing, and callers use that to leave out the delta key.
     */
    fun millisBetween(start: Date?, end: Date?): Long? {
        return if (start != null && end != null) end.time - start.time else null
    }

    fun logAttributionError(description: String?) {
        val bundle = Bundle().apply {
            description?.let { putString("description", it) }
        }
        logEventWithBundle("error_attribution", bundle)
    }

    /**
     * Acts only when is_first_launch is exactly true; any other value or a missing key does
     * nothing. An organic install gets the current time as its install time and "organic" as
     * network and campaign. Any other install copies the parsed install and click times, media
     * source, campaign and status where they are present.
     */
    fun handleConversionData(conversionData: Map<String, Any?>) {
        val isFirstLaunch = conversionData["is_first_launch"] as? Boolean

        val afStatus = conversionData["af_status"] as? String

        val bundle = Bundle()
        if (isFirstLaunch == true) {
            // The status match ignores case, so "Organic" and "ORGANIC" both count.
            if ((afStatus?.lowercase()) == "organic") {
                val nowSeconds = Date().time / 1000
                bundle.putLong("af_install_time", nowSeconds)
                bundle.putString("attribution_network", "organic")
                bundle.putString("attribution_campaign", "organic")
            } else {
                parseTimestampSeconds(conversionData["install_time"])?.let {
                    bundle.putLong("af_install_time", it)
                }
                parseTimestampSeconds(conversionData["click_time"])?.let {
                    bundle.putLong("af_click_time", it)
                }

                val mediaSource = conversionData["media_source"] as? String
                mediaSource?.let {
                    bundle.putString("af_media_source", it)
                    bundle.putString("attribution_network", it)
                }
                val campaign = conversionData["campaign"] as? String
                campaign?.let {
                    bundle.putString("af_campaign", it)
                    bundle.putString("attribution_campaign", it)
                }
                afStatus?.let { bundle.putString("af_status", it) }
            }

            // The user properties are read back from the bundle, so they are null when the source
            // data had no media_source or campaign.
            UserPropertyLogger.setProperty(
                "attribution_network",
                bundle.getString("attribution_network")
            )
            UserPropertyLogger.setProperty(
                "attribution_campaign",
                bundle.getString("attribution_campaign")
            )
            lastAttributionCampaign = bundle.getString("attribution_campaign")
            logEventWithBundle("our_attributed_first_open", bundle)
        }
    }

    /**
     * Compares the current density with the device's stable default. For 480 dpi against 420: 1 -
     * 480/420 ≈ -0.1429, so the percentage is -14.29 and the stored value is "bigger:+14.29"; 360
     * dpi against 420 gives "smaller:-14.29".
     */
    fun logUiDisplaySize(context: Context) {
        val density = context.resources.displayMetrics.densityDpi
        val deviceDefault = DisplayMetrics.DENSITY_DEVICE_STABLE
        val value = if (density == deviceDefault) {
            "default"
        } else {
            val percentage = (1.0 - density.toFloat() / deviceDefault) * 100.0
            if (percentage < 0) {
                "bigger:+${String.format("%.2f", -percentage)}"
            } else {
                "smaller:-${String.format("%.2f", percentage)}"
            }
        }
        UserPropertyLogger.setProperty("ui_display_size", value)
        Logger.info("Detected ui_display_size $value")
    }

    /**
     * Prefers the system font-scale setting and falls back to the configuration's fontScale when
     * that setting is absent; the value is formatted to two decimals, so 1.3 becomes "1.30".
     */
    fun logUiFontScale(context: Context) {
        val scale = try {
            Settings.System.getFloat(context.contentResolver, Settings.System.FONT_SCALE)
        } catch (e: Settings.SettingNotFoundException) {
            context.resources.configuration.fontScale
        }

        val value = String.format("%.2f", scale)
        UserPropertyLogger.setProperty("ui_font_scale", value)
        Logger.info("Detected ui_font_scale $value")
    }

    /**
     * Writes this user property straight to FirebaseAnalytics, not through UserPropertyLogger, as
     * "enabled" or "disabled".
     */
    fun setLiveCaptioningProperty(enabled: Boolean) {
        val analytics =
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(
                OleloApplication.applicationProvider.value
            )
        analytics.setUserProperty(
            "ff_live_captioning",
            if (enabled) "enabled" else "disabled"
        )
    }

    fun setSelfCertificationVersion(version: Int) {
        Logger.debug("setSelfCertification version")
        UserPropertyLogger.setProperty("self_certification_version", version.toString())
    }

    fun logUiAppearance(context: Context) {
        // Masks uiMode down to its night-mode bits before matching.
        val uiMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val value = when (uiMode) {
            Configuration.UI_MODE_NIGHT_NO -> "light"
            Configuration.UI_MODE_NIGHT_YES -> "dark"
            Configuration.UI_MODE_NIGHT_UNDEFINED -> "unspecified"
            else -> "unknown"
        }
        UserPropertyLogger.setProperty("ui_appearance", value)
        Logger.info("Detected ui_appearance $value")
    }

    /**
     * Runs the three display checks in order; an exception is reported to Crashlytics, and the
     * checks after the failing one are skipped.
     */
    fun logDisplayConfig() {
        try {
            val context = OleloApplication.applicationProvider.value
            logUiAppearance(context)
            logUiDisplaySize(context)
            logUiFontScale(context)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun logAppResignActive() {
        logEventWithBundle("app_will_resign_active")
    }

    fun logAppForeground() {
        logEventWithBundle("app_foreground")
    }

    /**
     * Logs one am_found_device event for each device returned for GET_DEVICES_ALL, inputs and
     * outputs alike.
     */
    fun logAudioDevices(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL)
        for (device in devices) {
            val bundle = Bundle().apply {
                putString("name", device.productName?.toString())
                putString("id", device.id.toString())
                putString("type", device.type.toString())
                putBoolean("is_source", device.isSource)
                putBoolean("is_sink", device.isSink)
            }
            logEventWithBundle("am_found_device", bundle)
        }
    }

    fun logBluetoothDevices() {
        // Returns without logging when the device has no Bluetooth adapter or no bonded devices;
        // otherwise logs one bt_found_device event per bonded device.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        val bondedDevices = adapter.getBondedDevices()
        if (bondedDevices.isEmpty()) return
        for (device in bondedDevices) {
            val name = device.name
            val alias = device.alias
            val majorDeviceClass = device.bluetoothClass.majorDeviceClass
            val deviceClass = device.bluetoothClass.deviceClass
            val type = device.type
            val bondState = device.bondState
            val bundle = Bundle().apply {
                putString("name", name)
                putString("alias", alias)
                putInt("type", type)
                putInt("major_device_class", majorDeviceClass)
                putInt("device_class", deviceClass)
                putInt("bond_state", bondState)
            }
            logEventWithBundle("bt_found_device", bundle)
        }
    }

    /**
     * The button-tap methods all pass on to logButtonTapDetailed, with null for the parts they
     * don't take.
     */
    fun logButtonTap(viewName: String, name: String) {
        logButtonTapDetailed(viewName, null, name, null, null, null)
    }

    fun logButtonTapWithType(viewName: String, viewType: String?, name: String) {
        logButtonTapDetailed(viewName, viewType, name, null, null, null)
    }

    fun logButtonTapWithParent(
        viewName: String,
        viewType: String?,
        name: String,
        parentViewName: String?,
        parentViewType: String?,
    ) {
        logButtonTapDetailed(viewName, viewType, name, parentViewName, parentViewType, null)
    }

    /**
     * Builds the ui_button_tapped bundle: view_name and name are always set, and the optional keys
     * only when they are non-null.
     */
    fun logButtonTapDetailed(
        viewName: String,
        viewType: String?,
        name: String,
        parentViewName: String?,
        parentViewType: String?,
        extra: String?,
    ) {
        val bundle = Bundle().apply {
            putString("view_name", viewName)
            viewType?.let { putString("view_type", it) }
            putString("name", name)
            parentViewName?.let { putString("parent_view_name", it) }
            parentViewType?.let { putString("parent_view_type", it) }
            extra?.let { putString("extra", it) }
        }
        logEventWithBundle("ui_button_tapped", bundle)
    }

    fun logOutgoingCallError(reason: String?) {
        val bundle = Bundle().apply {
            // The reason is stored under extra as given, even when it is null.
            putString("extra", reason)
        }
        logEventWithBundle("error_outgoing_call_state", bundle)
    }

    /**
     * Same ui_button_tapped event as logButtonTapDetailed, but extra holds a boolean instead of a
     * string.
     */
    fun logButtonTapWithFlag(viewName: String, name: String, viewType: String?, extra: Boolean) {
        val bundle = Bundle().apply {
            putString("view_name", viewName)
            viewType?.let { putString("view_type", it) }
            putString("name", name)
            putBoolean("extra", extra)
        }
        logEventWithBundle("ui_button_tapped", bundle)
    }

    /**
     * Logs eventName with no parameters only the first time it is passed and returns true; later
     * calls return false. The flag is kept per event name and written before logging.
     */
    fun trackEventOnlyOnce(context: Context, eventName: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = KEY_PREFIX_ONLY_ONCE + eventName
        return if (!prefs.getBoolean(key, false)) {
            prefs.edit().putBoolean(key, true).apply()
            logEventWithBundle(eventName, null)
            true
        } else {
            Logger.debug("trackEventOnlyOnce already logged: $eventName")
            false
        }
    }


    fun logMigratingCallHistory() {
        logEventWithBundle("debug_migrating_call_history")
    }
}
