/*
 * Holds the app's single Intercom setup and exposes login, in-app message visibility, push
 * handling and the help screens. Initialization runs on an IO coroutine and sets the initialized
 * flag only if Intercom.initialize returns without throwing. Every other method checks that flag
 * first and does nothing, or returns false, until then. setApplication must run before
 * registerForHelpFeedback or onFeedbackKey, because initialization needs the stored Application.
 */
package com.evrevia.olelo.appconfig.intercom

import android.app.Application
import com.evrevia.olelo.R
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomSpace
import io.intercom.android.sdk.IntercomStatusCallback
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.intercom.android.sdk.push.IntercomPushClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import o.DispatcherProvider
import app.core.FeatureFlags
import o.HelpFeedbackListener
import app.core.Logger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

object IntercomConfig : HelpFeedbackListener {
    private const val KEY = "YOUR_INTERCOM_API_KEY"
    private const val ID = "YOUR_INTERCOM_APP_ID"

    private var application: Application? = null
    /**
     * Holds the last account passed to loginUser, even when login was skipped, so onFeedbackKey
     * can retry with it.
     */
    private var accountId: String? = null
    private val initialized = AtomicBoolean(false)
    /**
     * This is set just after initialized becomes true, so push calls can briefly find it null and
     * then do nothing.
     */
    private val pushClient = AtomicReference<IntercomPushClient?>(null)

    fun setApplication(application: Application?) {
        this.application = application
    }

    override fun onFeedbackKey(key: String) {
        if (application != null) {
            if (!initialized.get()) {
                initializeIntercom()
            }
            // initializeIntercom only launches work, so initialized may still be false here, and
            // loginUser then just records the account.
            loginUser(accountId)
        }
    }

    private fun initializeIntercom() {
        // Without an application this does nothing. Each call starts a new coroutine, and an
        // exception is logged and leaves initialized false, so a later call can try again.
        application?.let { app ->
            CoroutineScope(DispatcherProvider.io()).launch {
                try {
                    Logger.i("[intercom] initializing intercom")
                    Intercom.initialize(app, KEY, ID)
                    initialized.set(true)
                    pushClient.set(IntercomPushClient())
                    Intercom.client()
                        .setBottomPadding(app.resources.getDimension(R.dimen.intercom_bottom_padding).toInt())
                    hideInAppMessages()
                    accountId?.let { loginUser(it) }
                    Logger.i("[intercom] intercom initialized successfully")
                } catch (exception: Exception) {
                    Logger.e(exception, "[intercom] failed to initialize intercom")
                }
            }
        }
    }

    fun loginUser(accountId: String?) {
        // The account is stored before the check so it is kept until initialization finishes.
        this.accountId = accountId
        if (initialized.get()) {
            // A null or empty ID logs in an unidentified user; otherwise the ID is used as both
            // user ID and name.
            if (accountId.isNullOrEmpty()) {
                Intercom.client().loginUnidentifiedUser()
            } else {
                val registration = Registration.create()
                    .withUserId(accountId)
                    .withUserAttributes(UserAttributes.Builder().withUserId(accountId).withName(accountId).build())
                Intercom.client().loginIdentifiedUser(registration, object : IntercomStatusCallback {
                    override fun onSuccess() {
                        Logger.i("[intercom] Intercom logged-in successfully for account: $accountId")
                    }

                    override fun onFailure(intercomError: IntercomError) {
                        Logger.w("[intercom] Unable to login Intercom for account: $accountId. error: $intercomError")
                    }
                })
            }
        }
    }

    fun hideInAppMessages() {
        if (initialized.get()) {
            Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE)
        }
    }

    fun showInAppMessages() {
        if (initialized.get()) {
            Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
        }
    }

    fun sendPushToken(application: Application, token: String) {
        if (initialized.get()) {
            pushClient.get()?.sendTokenToIntercom(application, token)
        }
    }

    fun handlePush(application: Application, data: Map<String, String>) {
        if (initialized.get()) {
            pushClient.get()?.handlePush(application, data)
        }
    }

    /**
     * This is false before initialization and also in the gap before the push client is set.
     */
    fun isIntercomPush(data: Map<String, String>) =
        initialized.get() && (pushClient.get()?.isIntercomPush(data) ?: false)

    /**
     * Returns whether the Home space was requested, and false when Intercom is not initialized.
     */
    fun presentHome() =
        if (initialized.get()) {
            Intercom.client().present(IntercomSpace.Home)
            true
        } else {
            false
        }

    fun displayMessageComposer() =
        if (initialized.get()) {
            Intercom.client().displayMessageComposer()
            true
        } else {
            false
        }

    fun handlePushMessage2() {
        if (initialized.get()) {
            Intercom.client().handlePushMessage()
        }
    }

    /**
     * Initialization is attempted here directly, as well as when onFeedbackKey runs.
     */
    fun registerForHelpFeedback() {
        initializeIntercom()
        FeatureFlags.registerListener("intercomForHelpFeedback", this)
    }
}
