/*
 * Reacts to app lifecycle events by starting and stopping connectivity monitoring and, for a
 * logged-in user, refreshing account data and language and registering for push. The account fetch
 * runs as a coroutine on a private scope, and its failures go to a handler instead of crashing.
 */
package com.evrevia.olelo.lifecycle.listeners

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.LanguageManager
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.api.model.account.AccountDataService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import common.AppLifecycleListener
import common.Clearable
import app.core.PushRegistrationUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import timber.log.Timber
import javax.inject.Inject

class ApiRequestsAppLifecycleListener @Inject constructor(
    private val languageManager: LanguageManager,
    private val accountDataService: AccountDataService,
    private val pushRegistrationUtils: PushRegistrationUtils,
    private val connectivityMonitor: ConnectivityMonitor,
) : Clearable, AppLifecycleListener {

    private val scope = CoroutineScope(Dispatchers.Main.plus(SupervisorJob()))
    /**
     * Any exception from the account fetch is recorded in Crashlytics and logged; only the launch
     * in onAppForeground uses this handler.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        FirebaseCrashlytics.getInstance().recordException(exception)
        Timber.e(exception, "Something went wrong while fetching account data")
    }

    override fun onUserLoggedIn(accountId: String) {
        super.onUserLoggedIn(accountId)
        // The language is refreshed on login as well as on every foreground, so it also updates in
        // a session that starts logged out.
        languageManager.matchLocaleWhenReady()
    }

    override fun onAppForeground(userLoggedIn: Boolean) {
        // The monitor starts on every foreground, logged in or not, and onAppBackground stops it,
        // so the two calls stay paired.
        connectivityMonitor.start()
        if (userLoggedIn) {
            // The account fetch runs asynchronously, so the language refresh below does not wait
            // for it or depend on it succeeding.
            scope.launch(exceptionHandler) {
                accountDataService.getAccountDetails(true)
            }
            languageManager.matchLocaleWhenReady()
        }
    }

    override fun onAppBackground(userLoggedIn: Boolean) {
        connectivityMonitor.stop()
    }

    override fun onAppCreated(userLoggedIn: Boolean) {
        if (userLoggedIn) {
            // Push registration happens only at app creation, not on foreground.
            pushRegistrationUtils.register()
        }
    }

    /**
     * Upgrades are ignored by this listener.
     */
    override fun onAppUpgraded(userLoggedIn: Boolean, previousVersion: Int, currentVersion: Int) {

    }

}
