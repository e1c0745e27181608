/*
 * Values attached to crash reports, such as the state of the current call.
 */
package shared

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CustomKeys {
    fun set(key: String, value: String?) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value.orEmpty())
    }
}
