/*
 * Swaps the stored session token for a fresh one and, when the server returns SIP account details
 * whose hash differs from the stored one, rebuilds the SIP registration. doWork checks AuthData,
 * calls the lazily built ApiClient, and passes the new token to AuthTokenHandler. Only then does
 * it clear proxy configs, register the new account, apply default preferences and save the account
 * info, in that order. buildRequest produces the hourly, network-gated periodic request that
 * schedules this worker.
 */
package com.evrevia.olelo.lifecycle

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import app.core.AnalyticsTracker
import app.core.ApiClient
import app.core.AuthData
import app.core.AuthTokenHandler
import app.core.CoreWrapper
import common.LinphonePreferences
import app.core.OleloApiFactory
import common.SipAccountManager as SipAccountCreator
import com.evrevia.olelo.api.model.SIPAccountInfo
import java.util.concurrent.TimeUnit
import org.linphone.core.TransportType
import timber.log.Timber

/**
 * Besides the context and parameters, the constructor needs four injected dependencies, so
 * WorkManager's default reflective factory cannot build it and a custom WorkerFactory has to
 * supply them.
 */
class TokenRefreshWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val authData: AuthData,
    private val oleloApiFactory: OleloApiFactory,
    private val linphonePreferences: LinphonePreferences,
    private val tokenRefreshObserver: AuthTokenHandler,
): CoroutineWorker(appContext, workerParams) {

    /**
     * Being lazy, the client is first created at the exchangeToken call inside the try block, so a
     * failure while building it is also caught and turned into Result.failure.
     */
    private val apiClient: ApiClient by lazy { oleloApiFactory.createApiClient() }

    override suspend fun doWork(): Result {
        Timber.d("[worker] running refresh worker")

        // With a null or empty token the run fails without any network call; as periodic work, it
        // is tried again at the next hourly interval.
        if (authData.token.isNullOrEmpty()) {
            Timber.i("[worker] Cannot run olelo-token-refresh-worker as current token is null")
            return Result.failure()
        }

        try {
            val exchangeTokenResponse = apiClient.exchangeToken()
            val newToken = exchangeTokenResponse.credentials.token
            val accountInfo = exchangeTokenResponse.credentials.accountInfo
            Timber.d("[worker] user session token was refreshed")

            // propagate new token and default referral code
            tokenRefreshObserver.onNewToken(newToken, authData.referralCode ?: "")

            // changed SipAccountInfo detected, SIP account needs to be updated
            if (authData.sipAccountHash != accountInfo.hash) {
                // Account info is saved after the reset and re-registration, so if those throw
                // the run fails and the next run sees the hashes differ and tries again.
                Timber.i("[worker] Old SIP account info does not match new info, saving new SIP account data")
                AnalyticsTracker.logEvent("clear_all_sip_accounts")
                // Because the new token was already handed to the observer above, an exception
                // from here on still leaves the refreshed token delivered while the SIP change is
                // retried later.
                CoreWrapper.INSTANCE.resetProxyConfigs()
                registerSipAccount(accountInfo)
                authData.saveSipAccountInfo(accountInfo)
            }

            Timber.i("[worker] Successfully ran olelo-token-refresh-worker")
            return Result.success()
        } catch (e: Throwable) {
            Timber.e(e, "[worker] Something went wrong while refreshing token")
            return Result.failure()
        }
    }

    private fun registerSipAccount(accountInfo: SIPAccountInfo) {
        // Registers the account over TLS, using the account, password, full name, domain and proxy
        // returned by the server.
        SipAccountCreator.createAccount(
            accountInfo.Account,
            "",
            accountInfo.Password,
            accountInfo.FullName,
            null,
            accountInfo.Domain,
            accountInfo.Proxy,
            transport = TransportType.Tls
        )

        // Every re-registration applies these preferences again: voicemail and ICE enabled, and
        // the voicemail code set to "*97".
        applyDefaultSipSettings()
    }

    private fun applyDefaultSipSettings() {
        // enable local voicemail
        linphonePreferences.setVoicemailEnabled(true)
        // enable ICE
        linphonePreferences.setIceEnabled(true)
        // set the voicemail code
        linphonePreferences.setVoicemailCode("*97")
    }

    companion object {
        fun buildRequest(): PeriodicWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Repeats every hour and runs only while a network connection is available; no initial
            // delay or backoff policy is set.
            return PeriodicWorkRequestBuilder<TokenRefreshWorker>(1, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build()
        }
    }
}
