/*
 * Logs the user out in one suspend call. performLogout runs clearAll on the IO dispatcher, then
 * starts the welcome screen once that returns. clearAll calls six private steps in a fixed order.
 * Each step catches, logs and reports its own exceptions to Crashlytics, so a failure in one step
 * never stops the later steps or the navigation.
 */
package com.evrevia.olelo.auth

import android.content.Context
import android.content.Intent
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import kotlinx.coroutines.withContext
import common.AppPreferences
import common.Clearable
import o.DispatcherProvider
import app.core.Logger

/**
 * Shared clean logout.
 *
 * Wipes every registered in-memory singleton store, WorkManager jobs, the
 * Linphone configuration, SharedPreferences, the caption/call database and
 * the app cache, then opens the welcome screen.
 */
class LogoutManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appPrefs: AppPreferences,
    private val linphoneApi: LinphoneApi,
    private val captionCallDatabase: CaptionCallDatabase,
    private val clearables: Set<@JvmSuppressWildcards Clearable>,
) : Clearable {
    /**
     * Cancels every WorkManager job for the app, whoever enqueued it. An error here is logged and
     * reported but never rethrown.
     */
    private fun cancelWorkers() {
        try {
            Logger.i("[logout] Cancelling all WorkManager workers")
            WorkManager.getInstance(context).cancelAllWork()
        } catch (e: Exception) {
            Logger.e(e, "[logout] Error cancelling WorkManager workers")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun clearLinphoneConfig() {
        try {
            Logger.i("[logout] Clearing Linphone configuration")
            linphoneApi.resetCore()
        } catch (e: Exception) {
            Logger.e(e, "[logout] Error clearing Linphone config")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun clearPreferences() {
        try {
            Logger.i("[logout] Clearing shared preferences")
            appPrefs.clearAll()
        } catch (e: Exception) {
            Logger.e(e, "[logout] Error clearing shared preferences")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun clearDatabases() {
        try {
            Logger.i("[logout] Clearing databases")
            captionCallDatabase.clearAllTables()
        } catch (e: Exception) {
            Logger.e(e, "[logout] Error clearing databases")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun clearCache() {
        try {
            Logger.i("[logout] Clearing cache")
            context.cacheDir.deleteRecursively()
        } catch (e: Exception) {
            Logger.e(e, "[logout] Error clearing cache")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun clearSingletons() {
        // isolate each clear() so one bad store can't skip the rest
        try {
            Logger.i("[logout] Clearing ${clearables.size} singleton(s) state")
            // Entries are cleared in the Set's iteration order, and each one is called exactly
            // once, whether or not an earlier entry threw.
            clearables.forEach { clearable ->
                try {
                    clearable.clear()
                } catch (e: Exception) {
                    Logger.e(e, "[logout] Error clearing ${clearable::class.java.simpleName}")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        } catch (e: Exception) {
            Logger.e(e, "[logout] Error clearing singleton state")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * None of the six steps lets an exception escape, so clearAll always runs through to
     * clearCache and returns normally.
     */
    private fun clearAll() {
        // Memory state first, then workers, Linphone, prefs, database, cache.
        clearSingletons()
        cancelWorkers()
        clearLinphoneConfig()
        clearPreferences()
        clearDatabases()
        clearCache()
    }

    private fun navigateToWelcome(isAccountDeactivation: Boolean) {
        try {
            Logger.i("[logout] Navigating to Welcome screen (account deactivation: $isAccountDeactivation)")

            val intent = Intent(context, WelcomeActivity::class.java).apply {
                // NEW_TASK lets startActivity work from a non-Activity Context. CLEAR_TASK, which
                // only takes effect together with NEW_TASK, wipes the existing task so Back cannot
                // return to signed-in screens.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                if (isAccountDeactivation) {
                    // The extra is only added for a deactivation. On a plain logout it is absent
                    // rather than set to false.
                    putExtra("extra_account_deactivated", true)
                }
            }
            context.startActivity(intent)

        } catch (e: Exception) {
            Logger.e(e, "[logout] Error navigating to Welcome screen")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * A plain logout passes nothing and gets false. Clearing must finish before navigation starts,
     * because withContext suspends until clearAll returns.
     */
    suspend fun performLogout(isAccountDeactivation: Boolean = false) {
        try {
            Logger.i("[logout] Starting clean logout")

            // Clearing runs on the IO dispatcher, off the main thread
            withContext(DispatcherProvider.io()) {
                clearAll()
            }
            // This runs back on the caller's context after the IO work. Since clearAll swallows
            // step errors, the welcome screen opens even when some data could not be cleared.
            navigateToWelcome(isAccountDeactivation)

            Logger.i("[logout] Logout completed successfully")
        } catch (e: Exception) {
            Logger.e(e, "[logout] Error during logout")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object
}
