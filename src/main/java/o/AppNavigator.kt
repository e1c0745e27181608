/*
 * Navigation by route, offered by the activity that hosts the main navigation graph, and the
 * launcher's handling of the intent it was started with: the code of a password-reset e-mail
 * link, whether the user is already signed in (then the main screen opens instead of
 * onboarding), and opening the main screen.
 */
package o

import android.app.Activity
import android.content.Context
import android.content.Intent

interface AppNavigator {
    fun navigate(destination: String)

    fun navigateBack()

    /** Takes the intent the launcher was started or re-delivered with. */
    fun handleIntent(intent: Intent) {}

    /** The code of a password-reset e-mail link (a path with "resetpassword/verify" and `?code=`), else null. */
    fun forgotPasswordEmailOf(intent: Intent): String? {
        val uri = intent.data ?: return null
        return if (uri.path?.contains("resetpassword/verify") == true) uri.getQueryParameter("code") else null
    }

    /** True when the intent leads somewhere else than onboarding, which the navigator has then opened. */
    fun hasPendingNavigation(activity: Activity, intent: Intent): Boolean = false

    fun openHome(context: Context, flags: Int) {
        context.startActivity(Intent().setClassName(context, "com.evrevia.olelo.main.MainComposeActivity").addFlags(flags))
    }
}
