/*
 * Sets up the app's process-wide services: logging, strict mode, Firebase and Crashlytics, the
 * crash handler, AppsFlyer attribution and MeruUCM consent. Each entry point is called on its own
 * and does one setup step. Firebase has to be initialized before anything reaches for
 * FirebaseCrashlytics, and that includes the coroutine exception handlers used here. AppsFlyer and
 * MeruUCM start on background coroutines and share user consent through setConsent. Consent is
 * taken from MeruUCM when AppsFlyer starts, and the MeruUCM opt-out listener pushes it again
 * whenever the user changes it.
 */
package com.evrevia.olelo.appconfig

import android.app.ActivityManager
import android.content.Context
import android.os.StrictMode
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.log.FileLogTree
import com.quasavo.ucm.MeruUCM
import common.Analytics
import common.CrashReportingHandler
import common.DebugLogTree
import o.DispatcherProvider
import app.core.Logger
import common.ReleaseLogTree
import common.SupervisorJobs
import app.core.AuthData as UserAuthData
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

object AppConfig {

    /**
     * Only initAppsFlyer's coroutine uses this handler, which is why its log message refers to
     * AppsFlyer setup. It is built with the CoroutineExceptionHandler key, so it takes the place
     * of any other handler in that coroutine's context.
     */
    private val exceptionHandler = ExceptionLogger(CoroutineExceptionHandler)

    // Both scopes run their work one task at a time
    private val appScope =
        CoroutineScope(DispatcherProvider.background().limitedParallelism(1).plus(SupervisorJobs()))
    /**
     * Each scope handles its own work one task at a time. Because they are two separate scopes,
     * AppsFlyer and MeruUCM initialization never wait on each other.
     */
    private val backgroundScope =
        CoroutineScope(DispatcherProvider.background().limitedParallelism(1).plus(SupervisorJobs()))

    /**
     * Uses the system call that erases this app's data on disk, and Android also ends the app's
     * process as part of it.
     */
    fun clearAppData() {
        val activityManager =
            OleloApplication.COMPANION.application2.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.clearApplicationUserData()
    }

    /**
     * Does nothing unless isDebugBuild returns true. The thread policy flashes the screen and
     * logs, while the VM policy only logs.
     */
    fun enableStrictMode() {
        if (isDebugBuild()) {
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyFlashScreen()
                    .penaltyLog()
                    .build()
            )

            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build()
            )
        }
    }

    fun startAnalytics() {
        Analytics.start()
    }

    fun initAppsFlyer(
        context: Context,
        username: String?,
        userDid: String?,
        onConversionDataSuccess: (Map<String, @JvmWildcard Any>) -> Unit
    ) {
        // Throwing work inside this block is caught by exceptionHandler and recorded to
        // Crashlytics, so the caller is never affected. The callback runs later, on whatever
        // thread the AppsFlyer listener is invoked from.
        appScope.launch(exceptionHandler) {
            val listener = AppsFlyerListener(onConversionDataSuccess)
            Logger.i("[appsflyer] initializing lib")

            val appsFlyerInstance = AppsFlyerLib.getInstance()
            appsFlyerInstance.apply {
                init("YOUR_APPSFLYER_DEV_KEY", listener, context)

                // The value passed as consent is the negation of what getUOOMDetails returns for
                // this user, and a null username is sent as an empty string. Consent is set before
                // start(context) so the library starts with it already applied.
                setConsent(MeruUCM.getInstance().getUOOMDetails(username.orEmpty(), userDid).not())

                start(context)
            }
        }
    }

    fun configureCrashlytics() {
        // Collection is turned on exactly when isDebugBuild returns false.
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = isDebugBuild().not()
    }

    fun initFirebase(context: Context) {
        FirebaseApp.initializeApp(context)
    }

    fun installCrashHandler(context: Context) {
        // The current default handler has to be read before it is replaced, because once the new
        // one is set this call would return the new one. The old handler is passed into
        // CrashReportingHandler.
        val standardHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler(
            CrashReportingHandler(
                context = context,
                standardHandler = standardHandler
            )
        )
    }

    fun initMeru(context: Context, userAuthData: UserAuthData) {
        // Unlike exceptionHandler, this handler only records the failure to Crashlytics and writes
        // nothing to the log.
        backgroundScope.launch(CoroutineCrashLogger(CoroutineExceptionHandler)) {
            // Worked example for the language choice: for "es", takeIf returns null, so the elvis
            // operator gives "es". For "fr", takeIf keeps "en".
            MeruUCM.init(
                context,
                "YOUR_MERU_APP_ID",
                "YOUR_MERU_APP_KEY",
                // Spanish for Spanish locales, English for all others
                Locale.getDefault().language.run {
                    "en".takeIf { equals("es").not() } ?: "es"
                },
                false
            ) { success ->
                if (success) {
                    Logger.i("[Meru] init has succeeded")
                } else {
                    Logger.w("[Meru] init has failed")
                }
            }

            // Opting out withholds AppsFlyer consent and opting in grants it, so AppsFlyer follows
            // later consent changes made in MeruUCM.
            MeruUCM.getInstance().setOptOutListener { optedOut ->
                setConsent(!optedOut)
                if (optedOut) {
                    Logger.i("[Meru] listener: User has opted out")
                } else {
                    Logger.i("[Meru] listener: User has not opted out")
                }
            }
        }
    }

    private class ExceptionLogger(baseKey: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(baseKey),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(exception, "Something went wrong while setting up apps flyer")
        }
    }

    fun setupLogging(context: Context) {
        // The file tree is planted in both branches, so file logging happens whatever the build
        // type. Only the tree planted alongside it differs.
        val logTree = FileLogTree.create(context)
        if (isDebugBuild()) {
            Logger.plant(DebugLogTree(), logTree)
        } else {
            Logger.plant(logTree, ReleaseLogTree())
        }
    }

    /**
     * This value decides strict mode, which log trees are planted and whether Crashlytics
     * collects.
     */
    fun isDebugBuild() = false

    /**
     * The first argument is passed as null, and all three flags get the same value. One decision
     * therefore grants or withholds all three together.
     */
    fun setConsent(isDataProcessingAllowed: Boolean) {
        AppsFlyerLib.getInstance().setConsentData(
            AppsFlyerConsent(
                null,
                isDataProcessingAllowed,
                isDataProcessingAllowed,
                isDataProcessingAllowed
            )
        )
    }
}
