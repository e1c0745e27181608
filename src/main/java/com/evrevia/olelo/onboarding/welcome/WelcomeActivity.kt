/*
 * Keeps the splash screen up while a coroutine waits two seconds and then hands the launch intent
 * to the injected navigator, and shows a Compose onboarding nav host in the meantime. The start
 * route is picked from the intent action, a forgot-password email taken from the intent, or
 * "welcome" by default. The fields are set in onCreate and onNewIntent and are read by the splash
 * condition and the composition lambda.
 */
package com.evrevia.olelo.onboarding.welcome

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.evrevia.olelo.compose.theme.OleloTheme as oleloTheme
import com.evrevia.olelo.onboarding.buildRoute
import com.evrevia.olelo.onboarding.onboardingNavHost
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import common.Analytics
import o.AppNavigator
import common.ContextUtils
import common.ExperimentRegistry
import o.HomeNavigation

@AndroidEntryPoint(ComponentActivity::class)
class WelcomeActivity : Hilt_WelcomeActivity() {
    /**
     * Starts true so the splash stays up; the coroutine clears it only after the delay, and only
     * when the navigator reports no pending navigation for the intent.
     */
    private var keepSplashOnScreen = true
    /**
     * Starts true but is always overwritten in onCreate before any composition reads it.
     */
    private var openCreateAccount = true
    /**
     * Holds the latest intent: it is set after the layout is built in onCreate, and again on each
     * onNewIntent.
     */
    private val intentState = mutableStateOf<Intent?>(null)
    private var forgotPasswordEmail: String? by mutableStateOf(null)
    private var contentHolder: ExperimentRegistry? = null
    private var accountDeactivated = false

    @Inject
    lateinit var appNavigator: AppNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupDefaultLayout, because the route choice reads it when the content
        // is composed.
        openCreateAccount = this.intent.action == "to_create_account_action"
        accountDeactivated = this.intent.getBooleanExtra("extra_account_deactivated", false)
        val splashScreen = installSplashScreen()
        this.lifecycleScope.launch {
            // The condition starts true, so this delay keeps the splash on screen for at least
            // 2000 ms.
            delay(2000L)
            appNavigator.handleIntent(this@WelcomeActivity.intent)
            forgotPasswordEmail = appNavigator.forgotPasswordEmailOf(this@WelcomeActivity.intent)
            if (!appNavigator.hasPendingNavigation(this@WelcomeActivity, this@WelcomeActivity.intent)) {
                keepSplashOnScreen = false
            }
        }

        // The library polls this lambda, so the splash lasts until the coroutine sets the flag to
        // false.
        splashScreen.setKeepOnScreenCondition { keepSplashOnScreen }

        enableEdgeToEdge(
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.BLACK),
        )
        setupDefaultLayout()
        intentState.value = this.intent
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The navigator handles the new intent and the email field is refreshed here, the same way
        // onCreate's coroutine does it.
        intentState.value = intent
        appNavigator.handleIntent(intent)
        forgotPasswordEmail = appNavigator.forgotPasswordEmailOf(intent)
    }

    fun setupDefaultLayout() {
        Analytics.logScreenView(
            "welcome"
        )

        // Runs every time the composition lambda runs, so the orientation request is applied again
        // after the theme content.
        setContent {
            oleloTheme {
                val mRouteDirection = "welcome"
                onboardingNavHost(
                    modifier = Modifier.fillMaxSize(),
                    mRouteDirection =
                        when {
                            // The create-account action wins over a forgot-password email. For
                            // example, action "to_create_account_action" with an email present
                            // still goes to buildRoute().
                            openCreateAccount -> mRouteDirection.buildRoute()
                            // The code of the reset-password e-mail link goes in the code argument.
                            forgotPasswordEmail != null -> "forgot_password/?code=${forgotPasswordEmail}"
                            else -> mRouteDirection
                        },
                    finishActivityAndLaunchTutorial = {
                        appNavigator.openHome(
                            this@WelcomeActivity,
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        finish()
                    },
                    launchHome = {
                        appNavigator.openHome(
                            this@WelcomeActivity,
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                    },
                    openHomeAndClearStack = {
                        HomeNavigation.goHomeAndClearStack(this@WelcomeActivity)
                    },
                    accountDeactivated = accountDeactivated,
                )
            }
            // Portrait only where the layout asks for it, otherwise follow the user's rotation setting
            requestedOrientation = if (ContextUtils.shouldLockPortrait()) ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }
    }

    companion object
}
