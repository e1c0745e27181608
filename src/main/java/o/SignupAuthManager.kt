/*
 * Starts a new sign-up: the details an earlier, unfinished sign-up left on the device (in the
 * intro preferences) are forgotten, so the steps begin empty.
 */
package o

import common.AppPreferences
import javax.inject.Inject

class SignupAuthManager @Inject constructor(private val appPrefs: AppPreferences) {
    fun startSignup() {
        SIGNUP_KEYS.forEach { appPrefs.remove(it, PREFS_INTRO) }
    }

    private companion object {
        const val PREFS_INTRO = "olelo_intro_prefs"
        val SIGNUP_KEYS = listOf(
            "phoneNumber", "phoneValidated", "firstName", "lastName", "lastFour", "dateOfBirth", "areaCode",
            "E911sameAddress", "streetAddress", "optionalAddressType", "city", "state", "zip",
            "E911streetAddress", "E911optionalAddressType", "E911city", "E911state", "E911zip",
        )
    }
}
