/*
 * The launcher's navigator. It hosts no main graph: a signed-in user is sent on to the main
 * screen, where the main routes live, and the launcher closes.
 */
package com.evrevia.olelo.onboarding.welcome

import android.app.Activity
import android.content.Intent
import app.core.Logger
import com.evrevia.olelo.onboarding.LoginService
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import javax.inject.Inject
import o.AppNavigator

class WelcomeNavigator @Inject constructor(private val loginService: LoginService) : AppNavigator {
    override fun navigate(destination: String) {
        Logger.w("[welcome] no main graph here to open $destination")
    }

    override fun navigateBack() {
        Logger.w("[welcome] no main graph here to go back in")
    }

    override fun handleIntent(intent: Intent) {
        Logger.i("[welcome] intent: action=${intent.action}, data=${intent.data}")
    }

    override fun hasPendingNavigation(activity: Activity, intent: Intent): Boolean {
        if (!loginService.isLoggedIn()) return false
        openHome(activity, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.finish()
        return true
    }
}

@Module
@InstallIn(ActivityComponent::class)
interface WelcomeNavigatorModule {
    @Binds
    fun appNavigator(navigator: WelcomeNavigator): AppNavigator
}
