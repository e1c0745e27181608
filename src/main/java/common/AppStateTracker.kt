package common

import app.core.Logger
import app.core.OnboardingScreen
import com.evrevia.olelo.signup.UserSignupScreenState
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Records the last signup screen the user reached (kept in the app preferences) and logs each
 * change. The screens report it under several names; all record the same state.
 */
@Singleton
class AppStateTracker @Inject constructor(private val appPrefs: AppPreferences) {
    fun track(state: UserSignupScreenState) {
        Logger.i("[UserSignupState] Changed to $state")
        appPrefs.putString(KEY_SIGNUP_STATE, state.name, "")
    }

    /** The older sign-up's screens, recorded under the same key by name. */
    fun track(screen: OnboardingScreen) {
        Logger.i("[UserSignupState] Changed to $screen")
        appPrefs.putString(KEY_SIGNUP_STATE, screen.name, "")
    }

    fun setScreenState(state: UserSignupScreenState) = track(state)

    fun setState(state: UserSignupScreenState) = track(state)

    fun trackScreen(state: UserSignupScreenState) = track(state)

    fun trackAppState(state: UserSignupScreenState) = track(state)

    companion object {
        const val KEY_SIGNUP_STATE = "user_signup_state"
    }
}
