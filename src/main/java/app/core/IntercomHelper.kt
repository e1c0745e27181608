/*
 * Wraps the Intercom SDK behind a feature flag. setup stores the Application, starts Intercom if
 * the flag is on, and listens for flag changes, so that a later change reruns startup and replays
 * the last login. Every messenger, help-center and login call checks both the initialized marker
 * and the current flag.
 */
package app.core

import android.app.Application
import com.evrevia.olelo.R
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomSpace
import io.intercom.android.sdk.identity.Registration

object IntercomHelper: PreferenceChangeListener {
    private var application: Application? = null
    private var initialized = false
    /**
     * Kept even while Intercom is off, so a flag change can replay this login.
     */
    private var userId: String? = null

    /**
     * The key is not checked; before setup, application is null and nothing happens.
     */
    override fun onPreferenceChanged(key: String) {
        application?.let {
            startIntercom(it)
            loginUser(userId)
        }
    }

    fun hideMessenger() {
        if (initialized && FeatureFlags.isIntercomEnabled()) {
            Intercom.client()
                .setInAppMessageVisibility(Intercom.Visibility.GONE)
        }
    }

    fun showMessenger() {
        if (initialized && FeatureFlags.isIntercomEnabled()) {
            Intercom.client()
                .setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
        }
    }

    fun setup(application: Application) {
        this.application = application
        startIntercom(application)
        FeatureFlags.addListener("intercomForHelpFeedback", this)
    }

    private fun startIntercom(application: Application) {
        if (FeatureFlags.isIntercomEnabled()) {
            Logger.info("[intercom] initializing intercom")
            Intercom.initialize(
                application,
                "YOUR_INTERCOM_API_KEY",
                "YOUR_INTERCOM_APP_ID"
            )
            // Stays true if the flag later turns off; the flag checks elsewhere cover that case.
            initialized = true
            Intercom.client()
                .setBottomPadding(application.resources.getDimension(R.dimen.intercom_bottom_padding).toInt())
            // The in-app messenger starts hidden until showMessenger is called.
            hideMessenger()
        }
    }

    /**
     * True only when the help-center home was actually presented.
     */
    fun showHelpCenter(): Boolean {
        return if (initialized && FeatureFlags.isIntercomEnabled()) {
            Intercom.client().present(IntercomSpace.Home)
            true
        } else {
            false
        }
    }

    fun loginUser(userId: String?) {
        this.userId = userId
        if(initialized && FeatureFlags.isIntercomEnabled()) {
            // A null or empty id logs in an unidentified user; a non-empty id registers that id.
            userId?.let {
                if (userId.isNotEmpty()) {
                    val registration: Registration = Registration.create().withUserId(userId)
                    Intercom.client().loginIdentifiedUser(registration, IntercomLoginCallback(userId))
                } else {
                    Intercom.client().loginUnidentifiedUser()
                }
            } ?: Intercom.client().loginUnidentifiedUser()
        }
    }

}
