/*
 * Hosts the app's main signed-in UI: it sends users who are not logged in to the welcome screen,
 * otherwise builds the Compose tree with its theme, main screen and navigation host. The
 * NavHostController created during composition is kept in a field, and every navigation path
 * (bottom bar, drawer, deep links, AppNavigator calls, back actions) goes through it. Window focus
 * is shared as a MutableStateFlow that the activity writes and the main screen reads. Destination
 * changes, permission results and tray launches are reported to Analytics, and help requests fall
 * back to an email chooser when in-app messaging does not take them.
 */
package com.evrevia.olelo.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navOptions
import com.evrevia.olelo.AppReviewManager
import com.evrevia.olelo.appconfig.PendoProxy
import com.evrevia.olelo.appconfig.intercom.IntercomConfig
import com.evrevia.olelo.auth.LogoutManager
import com.evrevia.olelo.compose.theme.OleloTheme
import com.evrevia.olelo.compose.tutorial.TutorialManager
import com.evrevia.olelo.compose.tutorial.TutorialView
import com.evrevia.olelo.onboarding.LoginService
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.evrevia.olelo.signup.UserSignupScreenState
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import common.Analytics
import o.AppNavigator
import common.AppStateTracker
import o.ManagedAppConfig
import o.ScreenProvider
import common.ScreenSharedState
import common.isCompactScreen
import org.linphone.settings.OleloThemeMode
import sdk.pendo.io.Pendo
import timber.log.Timber

@AndroidEntryPoint(ComponentActivity::class)
class MainComposeActivity :
    Hilt_MainComposeActivity(),
    NavController.OnDestinationChangedListener,
    AppNavigator {
    @Inject lateinit var screenProvider: ScreenProvider

    @Inject lateinit var screenSharedState: ScreenSharedState

    @Inject lateinit var tutorialStateHolder: TutorialManager

    @Inject lateinit var appReviewManager: AppReviewManager

    @Inject lateinit var preferences: org.linphone.settings.OleloPreferences

    @Inject lateinit var managedAppConfig: ManagedAppConfig

    @Inject lateinit var logoutManager: LogoutManager

    @Inject lateinit var loginService: LoginService

    @Inject lateinit var userAppStateAnalyticsTracker: AppStateTracker

    companion object

    private val viewModel: MainScreenViewModel by viewModels()

    private val windowFocusState = MutableStateFlow(true)

    /**
     * Stays null until setContent first composes, so every navigation call before then does
     * nothing.
     */
    private var navController: NavHostController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the login check, so a tray launch is tracked even when the user is then sent
        // to the welcome screen.
        handleIntentExtras(intent)

        if (!loginService.isLoggedIn()) {
            startActivity(
                Intent(this@MainComposeActivity, WelcomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                },
            )
            // Finishing and returning here skips setContent, so navController stays null in this
            // instance.
            this@MainComposeActivity.finish()
            return
        }

        // User has logged in successfully
        userAppStateAnalyticsTracker.track(UserSignupScreenState.SIGNED_IN_SCREEN)
        // Both preference values are read once here, so changing them needs the activity to be
        // recreated before the theme follows.
        val themeMode = preferences.themeMode()
        val themeSetting = preferences.captionStyle()

        val activity = this
        setContent {
            val navController = rememberNavController()
            navController.setLifecycleOwner(activity)
            navController.addOnDestinationChangedListener(activity)
            activity.navController = navController
            // The activity itself is stored under this key, so code holding the shared state can
            // reach this activity's navigation methods.
            screenSharedState.put(ScreenSharedStateType.NAV_CONTROLLER, activity)
            screenSharedState.put(ScreenSharedStateType.WINDOW_FOCUS_STATE_FLOW, windowFocusState)

            activity.enablePendoForJetpackCompose()

            // Dark is chosen when the mode is DARK, or when it is AUTO and the system is dark; any
            // other mode gives light. Example: AUTO with a light system gives false.
            val darkTheme =
                isSystemInDarkTheme() && themeMode == OleloThemeMode.AUTO ||
                    themeMode == OleloThemeMode.DARK
            OleloTheme(
                darkTheme,
                themeSetting,
                onSystemBarStylesChanged = { statusBarStyle, navigationBarStyle ->
                    activity.enableEdgeToEdge(statusBarStyle, navigationBarStyle)
                },
            ) {
                MainScreen(
                    Modifier,
                    viewModel,
                    windowFocusState.collectAsState().value,
                    ::onDrawerItemSelected,
                    ::onBottomItemSelected,
                    { navigateTo("caller_id") },
                    { navigateTo("call_forwarding") },
                    { callId, requestCode, showReview ->
                        viewModel.onCallEnded(callId, requestCode, showReview)
                        // Runs after the view model has handled the ended call, passing on only
                        // the request code to decide whether to ask for a review.
                        handleAppReviewRequest(requestCode)
                    },
                    ::dispatchNavigationAction,
                    viewModel::onConfirmAgreement,
                    viewModel::onDeclineAgreement,
                    viewModel::onInfoMessageButtonTapped,
                    { finish() },
                ) { padding ->
                    MainNavHost(
                        Modifier.padding(padding).fillMaxSize(),
                        managedAppConfig,
                        navController,
                        screenProvider,
                        preferences,
                        { viewModel.onNavigationAction(AppScreenContextActionsState.NavigationAction.BACK) },
                    )
                }
                // Drawn after MainScreen in the same theme, so the tutorial sits over the main UI.
                TutorialView(tutorialStateHolder.state)
            }
            // Compact screens are locked to portrait
            requestedOrientation =
                if (isCompactScreen()) {
                    ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_FULL_USER
                }
        }
    }

    /**
     * Reads the navController field, which setContent has already assigned by the time this is
     * called.
     */
    @Composable
    private fun enablePendoForJetpackCompose() {
        // NOTE:: Register compose navigation controller for Pendo
        if (PendoProxy.isEnabled) {
            Pendo.setComposeNavigationController(navController)

            // Registers the controller again on every resume. The pause and dispose handler is
            // empty, so nothing is undone.
            LifecycleResumeEffect(null) {
                Pendo.setComposeNavigationController(navController)
                onPauseOrDispose { }
            }
        }
    }

    private fun configureNavOptions(
        isRootDestination: Boolean,
        navController: NavHostController,
        opts: NavOptionsBuilder,
    ) {
        // Single-top stops a second copy of a destination that is already on top of the stack.
        opts.launchSingleTop = true
        if (isRootDestination) {
            // Root destinations clear the whole back stack
            opts.popUpTo(navController.graph.id) {
                inclusive = true
            }
        } else {
            // Pops back to the start destination but keeps it, so a drawer screen sits on top of
            // it and back returns there.
            opts.popUpTo(navController.graph.findStartDestination().id)
        }
    }

    fun navigateTo(
        destination: String,
        isRootDestination: Boolean = false,
    ) {
        // Returns silently if composition has not yet created the controller.
        val navController = navController ?: return

        navController.navigate(
            destination,
            navOptions {
                configureNavOptions(
                    isRootDestination = isRootDestination,
                    navController = navController,
                    opts = this,
                )
            },
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.i(
            "[screens] onNewIntent: " +
                "${MainComposeActivity::class.java.simpleName}[${hashCode()}]" +
                "[$taskId][referrer=$referrer]" +
                "[intent=$intent]",
        )
        handleIntentExtras(intent)
        // Lets the navigation graph open the screen named by a deep link in an intent delivered to
        // this running instance.
        navController?.handleDeepLink(intent)
    }

    private fun handleIntentExtras(intent: Intent?) {
        // An empty bundle stands in for a missing intent or missing extras, so the flag lookup
        // below reads false.
        val extras = intent?.extras ?: bundleOf()
        if (extras.getBoolean("service")) {
            Analytics.trackEvent("system tray", label = "always_on_notification")
        }
    }

    /**
     * The two support routes open help or email instead of a graph destination. Every other route
     * is navigated to without the single-top and pop-up options that navigateTo applies.
     */
    override fun navigate(destination: String) {
        if (destination == "support_chat") {
            openSupportEmail(showMessageComposer = true)
        } else if (destination == "support_generic") {
            openSupportEmail(showMessageComposer = false)
        } else {
            navController?.navigate(destination)
        }
    }

    override fun navigateBack() {
        navController?.popBackStack()
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun openSupportEmail(showMessageComposer: Boolean = false) {
        // When the composer is asked for and IntercomConfig.displayMessageComposer() returns true,
        // nothing else runs. Otherwise a true presentHome() also ends here, and only when both
        // return false does the email fallback open.
        if (showMessageComposer && IntercomConfig.displayMessageComposer()) return
        if (IntercomConfig.presentHome()) return
        val uri =
            ("mailto:${"support@helpdesk.example"}?subject=${Uri.encode("In-app help/feedback")}").toUri()
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        try {
            // A chooser is used so the user picks the email app. If no activity can take the
            // intent, the error is logged and nothing else happens.
            startActivity(Intent.createChooser(intent, "Contact via email"))
        } catch (ex: ActivityNotFoundException) {
            Timber.e(ex, "No Email app found")
        }
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        Timber.i("[screens] destination changed to $destination [args=$arguments]")
        val name = destination.route
        // Exact matches must come before the prefix checks, because "call_history" itself starts
        // with "call_history". Example: route "call_history" gives "history calls list", while a
        // longer route such as "call_history/42" falls through to "history call details".
        val screenName =
            when {
                name == "dialer" -> "dialer"
                name == "voicemail" -> "voicemail"
                name == "call_history" -> "history calls list"
                name == "contacts" -> "contacts list"
                name?.startsWith("call_history") == true -> "history call details"
                name?.startsWith("contacts") == true -> "contact details"
                else -> null
            }

        // Routes that match no case, such as settings or account, send no screen event.
        if (screenName != null) {
            Analytics.trackScreen(screenName)
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        IntercomConfig.handlePushMessage2()
    }

    /**
     * Launched in lifecycleScope, so the check and the review request are cancelled if the
     * activity is destroyed first.
     */
    fun handleAppReviewRequest(requestCode: Int) {
        lifecycleScope.launch {
            if (appReviewManager.shouldShowAppReview(requestCode)) {
                appReviewManager.requestReview(this@MainComposeActivity)
            }
        }
    }

    private fun onBottomItemSelected(id: Int) {
        Timber.i("[screens] onBottomItemSelected ($id)")
        // Ids outside -1 to 3 navigate nowhere, but the id is still passed to preferences.setSelectedBottomItem below.
        when (id) {
            -1 -> navigateTo("home", true)
            0 -> navigateTo("voicemail", true)
            1 -> navigateTo("call_history", true)
            2 -> navigateTo("contacts", true)
            3 -> navigateTo("dialer", true)
        }
        preferences.setSelectedBottomItem(id)
    }

    private fun onDrawerItemSelected(id: Int) {
        Timber.i("[screens] onDrawerItemSelected ($id)")
        when (id) {
            // Drawer entries are not root destinations, so each one keeps the start destination
            // under it.
            AppDrawerItem.ACCOUNT.id -> navigateTo("account", false)

            AppDrawerItem.SCHEDULED_CALLS.id -> navigateTo("scheduled_calls", false)

            AppDrawerItem.CALLER_ID.id -> navigateTo("caller_id", false)

            AppDrawerItem.CALL_FORWARDING.id -> navigateTo("call_forwarding", false)

            AppDrawerItem.BLOCKED_NUMBERS.id -> navigateTo("blocked_numbers", false)

            // Help from the drawer never asks for the message composer, so only the messenger
            // check can stop the email fallback.
            AppDrawerItem.HELP_FEEDBACK.id -> openSupportEmail(false)

            AppDrawerItem.ABOUT.id -> navigateTo("about", false)

            AppDrawerItem.SETTINGS.id -> navigateTo("settings", false)

            AppDrawerItem.APP_HEALTH.id -> navigateTo("app_health", false)

            AppDrawerItem.LOGOUT.id ->
                lifecycleScope.launch {
                    logoutManager.performLogout()
                }

            else -> {}
        }
    }

    private fun dispatchNavigationAction(action: AppScreenContextActionsState.NavigationAction) {
        // The view model gets the first chance at every action. Only an unhandled BACK reaches the
        // navigation controller, and other unhandled actions are dropped.
        val didHandle = viewModel.onNavigationAction(action)
        if (didHandle) return
        when (action) {
            AppScreenContextActionsState.NavigationAction.BACK -> navController?.popBackStack()
            else -> {}
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        lifecycleScope.launch {
            // MainScreen collects this flow, so a focus change recomposes it. A StateFlow skips a
            // value equal to the current one, so repeated gains of focus cause no extra update.
            windowFocusState.emit(hasFocus)
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty array arrives when a permission request is cancelled, and then nothing is
        // tracked.
        if (permissions.isEmpty()) return

        // grantResults is read at the same index as permissions, because the two arrays run in
        // parallel. Each permission is reported twice: once as a raw result and once as a screen
        // event.
        permissions.forEachIndexed { index, name ->
            Analytics.trackPermissionResult(name, grantResults[index])
            trackPermissionRequest(name)
            Timber.i("[permission] $name is ${if (grantResults[index] == PackageManager.PERMISSION_GRANTED) "granted" else "denied"}")
        }
    }

    fun trackPermissionRequest(name: String) {
        // Read and write contacts both map to "contacts", so the two cannot be told apart in the
        // screen event.
        val scope = when (name) {
            Manifest.permission.RECORD_AUDIO -> "microphone"
            Manifest.permission.WRITE_CONTACTS -> "contacts"
            Manifest.permission.READ_CONTACTS -> "contacts"
            Manifest.permission.POST_NOTIFICATIONS -> "notifications"
            Manifest.permission.READ_CALENDAR -> "calendar"
            Manifest.permission.BLUETOOTH_CONNECT -> "bluetooth"
            Manifest.permission.READ_PHONE_NUMBERS -> "read phone numbers"
            Manifest.permission.READ_PHONE_STATE -> "phone state"
            else -> null
        }
        // Permissions that are not listed above send no screen event, although their raw result
        // was already tracked.
        if (scope != null) {
            Analytics.trackScreen("permission", scope)
        }
    }
}
