/*
 * The app's analytics facade. Screens report what they show as "ui_view_shown" events and what
 * the user taps as "ui_button_tapped" events; both carry the view's name and type, its parent
 * view, and for the signup funnel the funnel name and step. Other events go out under their own
 * names with their parameters. Every event leaves through send to Firebase Analytics. Until
 * start() runs, events are only written to the log.
 */
package common

import android.os.Bundle
import com.amazon.A3L.messaging.RemoteMessage
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import timber.log.Timber

/**
 * Every public method here ends in show, tap or send. Overloads differ only in how their parameter
 * names fill the shared slots: view, name, view type, parent view, parent view type, funnel name
 * and step, funnel end, extra and error. Check an overload's mapping before moving an argument.
 */
object Analytics {
    private const val VIEW_SHOWN = "ui_view_shown"
    private const val BUTTON_TAPPED = "ui_button_tapped"

    private const val VIEW_NAME = "view_name"
    private const val VIEW_TYPE = "view_type"
    private const val NAME = "name"
    private const val PARENT_VIEW_NAME = "parent_view_name"
    private const val PARENT_VIEW_TYPE = "parent_view_type"
    private const val EXTRA = "extra"
    private const val FUNNEL_NAME = "funnel_name"
    private const val FUNNEL_STEP = "funnel_step"
    private const val FUNNEL_END = "funnel_end"
    private const val ERROR_TYPE = "error_type"

    /**
     * start() may run on one thread while events are sent from others. Volatile makes its write
     * visible to them without a lock.
     */
    @Volatile
    private var started = false

    /** From now on events are sent, not only logged. */
    fun start() {
        // Nothing sets the flag back to false, and events sent before this point are not replayed;
        // they stay only in the log.
        started = true
        Timber.i("[analytics] started")
    }

    // ---- events by name ----

    fun logEvent(eventId: String) = send(eventId, Bundle())

    /**
     * Null values in the map are dropped by bundleOf rather than sent as empty entries.
     */
    fun logEvent(eventId: String, metadata: Map<String, Any?>) = send(eventId, bundleOf(metadata))

    /**
     * Sends a copy of the caller's bundle, not the bundle itself.
     */
    fun logEvent(eventId: String, metadata: Bundle) = send(eventId, Bundle(metadata))

    /**
     * track and the map form of trackEvent both do exactly what logEvent(eventId, metadata) does.
     */
    fun track(eventId: String, metadata: Map<String, Any?>) = logEvent(eventId, metadata)

    fun trackEvent(eventId: String, metadata: Map<String, Any?>) = logEvent(eventId, metadata)

    /** Without action or label this is the event named category; otherwise a tap in view category. */
    fun trackEvent(category: String, action: String? = null, label: String? = null) =
        logEvent(category, action, label)

    /**
     * A tap on action (or message) in view category, with label as its extra. With none of them
     * given, the event named category.
     */
    fun logEvent(category: String, action: String? = null, label: String? = null, message: String? = null) {
        // action wins over message for the tap name. Example: logEvent("settings", label = "x")
        // gives no name, but label is set, so it becomes a tap in "settings" with extra "x" and no
        // name key. With all three null it is the plain event "settings".
        val name = action ?: message
        if (name == null && label == null) logEvent(category) else tap(category, name, extra = label)
    }

    /**
     * A call with two strings resolves to this overload, since it uses no defaults. The result
     * matches the category/action form: a tap with no extra.
     */
    fun logEvent(screenName: String, name: String) = tap(screenName, name)

    /** The view shown, opened from source, with the params of bundle. */
    fun logEvent(view: String, source: String?, bundle: Bundle) = show(view, parentView = source, params = bundle)

    /**
     * options becomes the extra. The bundle's entries are merged in first, so a standard key in it
     * is overwritten by the value set here.
     */
    fun logEventWithAction(view: String, source: String?, action: String, options: String? = null, bundle: Bundle? = null) =
        tap(view, action, parentView = source, extra = options, params = bundle)

    /**
     * Positionally, subview fills the view type, sourceView the parent view and sourceSubview the
     * parent view type. button has to be passed by name whenever subview is skipped.
     */
    fun logEvent(
        signupView: String,
        subview: String? = null,
        button: String,
        sourceView: String? = null,
        sourceSubview: String? = null,
        errorType: String? = null,
    ) = tap(signupView, button, subview, sourceView, sourceSubview, error = errorType)

    /**
     * Here label lands in view_type, whereas in logEvent(category, action, label) the label lands
     * in extra.
     */
    fun event(category: String, label: String?, action: String) = tap(category, action, label)

    /**
     * The map goes through bundleOf, so its null values are dropped.
     */
    fun log(screen: String, action: String, source: String? = null, params: Map<String, Any?>? = null) =
        tap(screen, action, parentView = source, params = params?.let { bundleOf(it) })

    /**
     * value is sent as the extra.
     */
    fun logUiEvent(screen: String, action: String, value: String?) = tap(screen, action, extra = value)

    /**
     * Goes straight to send, so none of the view keys are added; only the extra is put.
     */
    fun logError(message: String?) = send("error_call_state", Bundle().apply { putString(EXTRA, message) })

    // ---- views shown ----

    fun logScreenView(name: String) = show(name)

    /**
     * page is preferred over previousScreenName as the parent. A null screenName leaves out the
     * view_name key.
     */
    fun logScreenView(
        screenName: String?,
        funnelName: String? = null,
        funnelStep: Int? = null,
        page: String? = null,
        previousScreenName: String? = null,
    ) = show(screenName, parentView = page ?: previousScreenName, funnelName = funnelName, funnelStep = funnelStep)

    /**
     * source is the parent view here.
     */
    fun logScreenView(screen: String, source: String) = show(screen, parentView = source)

    /**
     * Note the argument order: the parent's type comes before the parent's name.
     */
    fun logScreenView(screen: String, parentScreenType: String?, parentScreen: String?) =
        show(screen, parentView = parentScreen, parentViewType = parentScreenType)

    /**
     * component fills the view type. The params bundle is merged in under the standard keys.
     */
    fun logScreenView(screenName: String, component: String, params: Bundle) =
        show(screenName, component, params = params)

    /**
     * Joins the ids that are present with ";". Example: paywallId 7 and screenView null give "7".
     * Both null give "", which ifEmpty turns into null, so no extra key is sent.
     */
    fun logFunnelScreenView(
        screen: String,
        funnelName: String,
        paywallId: Any?,
        screenView: Any?,
        parentScreenType: String?,
        parentScreen: String?,
    ) = show(
        screen, parentView = parentScreen, parentViewType = parentScreenType, funnelName = funnelName,
        extra = listOfNotNull(paywallId, screenView).joinToString(";").ifEmpty { null },
    )

    /**
     * screen and screenShown behave exactly like logScreenView(name).
     */
    fun screen(name: String) = show(name)

    fun screenShown(screen: String) = show(screen)

    /**
     * section fills the view type, and parentScreen the parent view.
     */
    fun trackScreen(page: String, section: String? = null, funnelStep: Int? = null, parentScreen: String? = null) =
        show(page, section, parentView = parentScreen, funnelStep = funnelStep)

    /**
     * Unlike logScreenView(screen, source), source is the view type here, not the parent view.
     */
    fun trackScreen(screen: String, source: String) = show(screen, source)

    /**
     * The state is sent in the view_type slot.
     */
    fun trackScreenState(name: String, state: String) = show(name, state)

    /**
     * The string funnelStep becomes funnel_name and version becomes funnel_step. The parent is
     * parentScreen, else backendValue. Example: parentScreen null and backendValue "b" give
     * parent_view_name "b".
     */
    fun trackScreenView(
        analyticsView: String,
        funnelStep: String,
        version: Int,
        category: String? = null,
        parentScreen: String? = null,
        parentCategory: String? = null,
        detail: Any? = null,
        backendValue: String? = null,
        errorCode: Any? = null,
    ) = show(
        analyticsView, category, parentScreen ?: backendValue, parentCategory,
        funnelName = funnelStep, funnelStep = version, extra = detail?.toString(), error = errorCode?.toString(),
    )

    /**
     * actionSource is preferred over parentViewTitle as the parent. itemId and error are sent as
     * text.
     */
    fun trackView(
        viewTitle: String,
        funnelStep: String,
        pageNumber: Int,
        actionSource: String? = null,
        itemId: Any? = null,
        parentViewTitle: String? = null,
        error: Any? = null,
    ) = show(
        viewTitle, parentView = actionSource ?: parentViewTitle, funnelName = funnelStep, funnelStep = pageNumber,
        extra = itemId?.toString(), error = error?.toString(),
    )

    /**
     * Positionally, subView fills the view type and sourceView the parent view; the funnel name
     * comes from funnelStep and the step from funnelTypeVersion.
     */
    fun trackView(
        parentView: String,
        subView: String? = null,
        funnelStep: String,
        funnelTypeVersion: Int,
        sourceView: String? = null,
        errorType: Any? = null,
    ) = show(
        parentView, subView, sourceView, funnelName = funnelStep, funnelStep = funnelTypeVersion,
        error = errorType?.toString(),
    )

    /**
     * Slots are reused here: reason fills the view type, elementTitle the parent view,
     * elementsType the parent view type, elementsCount the funnel step, override the funnel end
     * and elementsType2 the extra.
     */
    fun registerChangeView(
        view: String,
        funnelStep: String,
        elementsCount: Int,
        override: Boolean = false,
        reason: String? = null,
        elementTitle: String? = null,
        elementsType: String? = null,
        elementsType2: String? = null,
    ) = show(
        view, reason, elementTitle, elementsType, funnelName = funnelStep, funnelStep = elementsCount,
        funnelEnd = override, extra = elementsType2,
    )

    // ---- taps ----

    fun logButtonTap(screen: String, button: String, origin: String? = null, errorType: String? = null) =
        tap(screen, button, parentView = origin, error = errorType)

    /**
     * previousScreenName fills the parent view.
     */
    fun logButtonTap(
        screenName: String,
        buttonName: String,
        funnelName: String? = null,
        funnelStep: Int? = null,
        previousScreenName: String? = null,
    ) = tap(screenName, buttonName, parentView = previousScreenName, funnelName = funnelName, funnelStep = funnelStep)

    /**
     * page fills the parent view.
     */
    fun logAction(screenName: String, action: String, funnelName: String? = null, funnelStep: Int? = null, page: String? = null) =
        tap(screenName, action, parentView = page, funnelName = funnelName, funnelStep = funnelStep)

    /**
     * A false funnelEnd leaves out the funnel_end key altogether instead of sending false.
     */
    fun logFunnelEvent(screenName: String, action: String, funnelName: String, funnelStep: Int, funnelEnd: Boolean) =
        tap(screenName, action, funnelName = funnelName, funnelStep = funnelStep, funnelEnd = funnelEnd)

    /**
     * The extra is built the same way as in logFunnelClick's screen counterpart: present ids
     * joined with ";", or no extra key when both are null.
     */
    fun logFunnelClick(
        screen: String,
        buttonName: String,
        funnelName: String,
        paywallId: Any?,
        screenView: Any?,
        screenType: String? = null,
        parentScreen: String? = null,
        parentScreenType: String? = null,
    ) = tap(
        screen, buttonName, screenType, parentScreen, parentScreenType, funnelName = funnelName,
        extra = listOfNotNull(paywallId, screenView).joinToString(";").ifEmpty { null },
    )

    /**
     * buttonName is preferred over element. With both null, the tap has no name key.
     */
    fun logClick(
        screen: String,
        screenType: String? = null,
        buttonName: String? = null,
        parentScreen: String? = null,
        parentScreenType: String? = null,
        element: String? = null,
    ) = tap(screen, buttonName ?: element, screenType, parentScreen, parentScreenType)

    /**
     * Works on a copy of elementParams with call_id added, so the caller's bundle is not changed.
     * component fills the view type.
     */
    fun logTap(screenName: String, component: String, elementName: String, callId: String, elementParams: Bundle) =
        tap(screenName, elementName, component, params = Bundle(elementParams).apply { putString("call_id", callId) })

    /**
     * buttonPress, trackInteraction and the two-string trackTap are all a plain tap with only view
     * and name.
     */
    fun buttonPress(screen: String, text: String) = tap(screen, text)

    fun trackInteraction(viewName: String, action: String) = tap(viewName, action)

    fun trackTap(mediums: String, data: String) = tap(mediums, data)

    /**
     * type fills the view type.
     */
    fun trackTap(screen: String, type: String?, button: String) = tap(screen, button, type)

    /**
     * tapTitle may be null, giving a tap without a name key. error is sent as text.
     */
    fun trackTap(
        viewTitle: String,
        tapTitle: String?,
        funnelStep: String? = null,
        pageNumber: Int? = null,
        parentViewTitle: String? = null,
        error: Any? = null,
    ) = tap(viewTitle, tapTitle, parentView = parentViewTitle, funnelName = funnelStep, funnelStep = pageNumber, error = error?.toString())

    /**
     * section is the parent view here, not the view type.
     */
    fun trackClick(page: String, element: String, section: String? = null) = tap(page, element, parentView = section)

    /**
     * The parent is parentScreen, else actionSource. The extra is detail, else itemId, as text.
     */
    fun trackClick(
        view: String,
        button: String,
        funnelName: String,
        funnelStep: Int,
        category: String? = null,
        parentScreen: String? = null,
        parentCategory: String? = null,
        detail: Any? = null,
        actionSource: String? = null,
        itemId: Any? = null,
    ) = tap(
        view, button, category, parentScreen ?: actionSource, parentCategory, funnelName = funnelName,
        funnelStep = funnelStep, extra = (detail ?: itemId)?.toString(),
    )

    /**
     * The parent order is the reverse of trackScreenView: backendValue is preferred over
     * parentScreen.
     */
    fun trackAction(
        analyticsView: String,
        action: String,
        funnelStep: String? = null,
        version: Int? = null,
        override: Boolean = false,
        category: String? = null,
        backendValue: String? = null,
        parentCategory: String? = null,
        errorCode: Any? = null,
        parentScreen: String? = null,
    ) = tap(
        analyticsView, action, category, backendValue ?: parentScreen, parentCategory, funnelName = funnelStep,
        funnelStep = version, funnelEnd = override, error = errorCode?.toString(),
    )

    /**
     * subView is the tap's name and assetType the view type, so a null subView gives a tap without
     * a name.
     */
    fun trackAction(
        parentView: String,
        subView: String? = null,
        assetType: String? = null,
        funnelStep: String,
        funnelTypeVersion: Int,
        sourceView: String? = null,
        errorType: Any? = null,
    ) = tap(
        parentView, subView, assetType, sourceView, funnelName = funnelStep, funnelStep = funnelTypeVersion,
        error = errorType?.toString(),
    )

    /**
     * detail is sent as the extra.
     */
    fun trackAction(screen: String, action: String, source: String?, detail: String? = null) =
        tap(screen, action, parentView = source, extra = detail)

    /** A permission answer, as a tap of "allow" or "dont allow" in the permission view. */
    fun trackPermissionResult(permission: String, grantResult: Int) =
        tap("permission", if (grantResult == android.content.pm.PackageManager.PERMISSION_GRANTED) "allow" else "dont allow", permission)

    /**
     * Resolves to the one-argument logEvent, so "login" goes out with an empty bundle.
     */
    fun logSignIn() = logEvent("login")

    // ---- other events ----

    fun registerCallNotification(callId: String, notificationId: Int) =
        send("notification_incoming_call_shown", Bundle().apply {
            // Both values are always put, unlike the UI events, where missing values are left out.
            putString("call_id", callId)
            putInt("notification_id", notificationId)
        })

    /** A push message's arrival, with the SIP registration state and the state of the call it is about. */
    fun logPushReceived(remoteMessage: RemoteMessage, connection: String, callState: String?) =
        send("notification_received", Bundle().apply {
            // The message's own id and send time, so the arrival can be matched to what the server
            // sent.
            putString("message_id", remoteMessage.messageId)
            // Stored as a long, since the message's sent time is a long.
            putLong("server_time_sent", remoteMessage.sentTime)
            // The connection argument is stored under this key.
            putString("linphone_state", connection)
            // The key is added only when a call state is known.
            callState?.let { putString("call_state", it) }
        })

    /**
     * The conversion map goes through bundleOf, keeping numbers and booleans typed and dropping
     * nulls.
     */
    fun logConversionData(conversionData: Map<String, Any?>) = send("af_conversion_data", bundleOf(conversionData))

    /**
     * errorMessage may be null.
     */
    fun logConversionDataFailure(errorMessage: String?) =
        send("error_attribution", Bundle().apply { putString("description", errorMessage) })

    /** Records that the user's analytics properties were refreshed, and where. */
    fun updateUserProperties(source: String) = send("user_properties_updated", Bundle().apply { putString("source", source) })

    // ---- building ----

    private fun show(
        view: String?,
        viewType: String? = null,
        parentView: String? = null,
        parentViewType: String? = null,
        funnelName: String? = null,
        funnelStep: Int? = null,
        funnelEnd: Boolean = false,
        extra: String? = null,
        error: String? = null,
        params: Bundle? = null,
    ) = send(VIEW_SHOWN, uiParams(view, null, viewType, parentView, parentViewType, funnelName, funnelStep, funnelEnd, extra, error, params))

    /**
     * Unlike show, a tap needs a view, but its name may be null.
     */
    private fun tap(
        view: String,
        name: String?,
        viewType: String? = null,
        parentView: String? = null,
        parentViewType: String? = null,
        funnelName: String? = null,
        funnelStep: Int? = null,
        funnelEnd: Boolean = false,
        extra: String? = null,
        error: String? = null,
        params: Bundle? = null,
    ) = send(BUTTON_TAPPED, uiParams(view, name, viewType, parentView, parentViewType, funnelName, funnelStep, funnelEnd, extra, error, params))

    /** Only the values given are put, so a missing one never arrives as an empty string. */
    private fun uiParams(
        view: String?,
        name: String?,
        viewType: String?,
        parentView: String?,
        parentViewType: String?,
        funnelName: String?,
        funnelStep: Int?,
        funnelEnd: Boolean,
        extra: String?,
        error: String?,
        params: Bundle?,
    ) = Bundle().apply {
        // putAll runs first, so every standard key set below overwrites a same-named key from
        // params. Example: params has view_name "x" and view is "Home", so view_name is sent as
        // "Home". If view is null, the "x" from params stays.
        params?.let { putAll(it) }
        view?.let { putString(VIEW_NAME, it) }
        name?.let { putString(NAME, it) }
        viewType?.let { putString(VIEW_TYPE, it) }
        parentView?.let { putString(PARENT_VIEW_NAME, it) }
        parentViewType?.let { putString(PARENT_VIEW_TYPE, it) }
        funnelName?.let { putString(FUNNEL_NAME, it) }
        // Kept as an int, not text.
        funnelStep?.let { putInt(FUNNEL_STEP, it) }
        // Only a true value is written.
        if (funnelEnd) putBoolean(FUNNEL_END, true)
        extra?.let { putString(EXTRA, it) }
        error?.let { putString(ERROR_TYPE, it) }
    }

    /** Numbers and booleans keep their type; other values are sent as text and nulls are left out. */
    private fun bundleOf(values: Map<String, Any?>) = Bundle().apply {
        // Each entry is handled on its own, so one unusual value does not stop the others from
        // being put.
        for ((key, value) in values) {
            when (value) {
                // Types not listed below, such as Short or Char, fall to the last branch and are
                // sent as text. Example: a Short 3 arrives as "3".
                null -> {}
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Double -> putDouble(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value.toString())
            }
        }
    }

    /** The one place events leave the app. */
    private fun send(event: String, params: Bundle) {
        // Every event is logged with its bundle, whether or not analytics has started.
        Timber.i("[analytics] event: %s options: %s", event, params)
        // Before start() this is the only effect, and the event is not kept.
        if (started) sink(event, params)
    }

    /** Firebase Analytics reaches the app through FirebaseApp, so nothing is sent before Firebase is initialised. */
    private fun sink(event: String, params: Bundle) {
        // FirebaseApp.getInstance() throws IllegalStateException while the default app is not
        // initialised; the event is then dropped with a warning.
        val context = try {
            FirebaseApp.getInstance().applicationContext
        } catch (e: IllegalStateException) {
            Timber.w("[analytics] Firebase is not initialised, %s not sent", event)
            return
        }
        // FirebaseAnalytics.getInstance returns the shared instance, so looking it up per event
        // creates no new client.
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
    }
}

/** Gives injected classes the one Analytics object. */
@Module
@InstallIn(SingletonComponent::class)
object AnalyticsModule {
    /**
     * Hands out the object itself, so injected users and direct callers share one started flag.
     */
    @Provides
    fun analytics(): Analytics = Analytics
}
