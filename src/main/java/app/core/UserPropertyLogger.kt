package app.core

import com.evrevia.olelo.OleloApplication
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sets analytics user properties; each value set is also written to the log.
 */
object UserPropertyLogger {
    fun setProperty(name: String, value: String?) {
        FirebaseAnalytics.getInstance(OleloApplication.applicationProvider.value).setUserProperty(name, value)
        Logger.debug("[analytics] user property $name=$value")
    }

    fun setKey(key: String, value: String) = setProperty(key, value)
}
