/*
 * Properties of the app's current state attached to crash reports, by namespace.
 */
package o

import com.google.firebase.crashlytics.FirebaseCrashlytics

object Telemetry {
    fun setProperty(namespace: String, name: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(namespace, name)
    }
}
