/*
 * Logs a user in by saving normalized credentials, requesting an authorization token, registering
 * push, then fetching SIP account details and storing them locally. Creating the SIP account in
 * the Linphone core waits until two things are true: provisioning has produced account info, and
 * the core's global state is On. Whichever happens last, storeAccount or onGlobalStateChanged,
 * calls finishSetupIfReady. pendingAccountInfo is the state shared between those two paths. Login
 * and relogin run on a single-slot IO view so they never overlap.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.LanguageManager
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.SIPAccountInfo
import com.evrevia.olelo.linphone.LinphoneApi
import common.Analytics
import retrofit2.Response as ApiResponse
import common.AuthorizationApiFactory
import common.ConferenceStateListener
import o.DeviceInfo
import common.LinphonePreferences
import app.core.CoreListenerRegistry as ListenerRegistry
import app.core.Logger
import app.core.OleloApi
import app.core.OleloApiFactory
import app.core.PushRegistrationUtils
import common.ResponseMapper
import common.SipAccountManager
import common.StoredAccount
import app.core.AuthTokenHandler as TokenRefreshObserver
import app.core.AuthData as UserAuthData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.linphone.core.Core
import org.linphone.core.GlobalState
import org.linphone.core.TransportType
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LoginService @Inject constructor(
        private val remoteSource: RemoteSource,
        private val connectivityCheck: DeviceInfo,
        private val userAuthData: UserAuthData,
        private val oleloApiFactory: OleloApiFactory,
        private val authorizationApiFactory: AuthorizationApiFactory,
        private val tokenRefreshObserver: TokenRefreshObserver,
        private val languageManager: LanguageManager,
        private val linphonePreferences: LinphonePreferences,
        private val pushRegistrationUtils: PushRegistrationUtils
) : ConferenceStateListener, ResponseMapper {
    companion object

    /**
     * Set by storeAccount and cleared once the core account exists; non-null means provisioning
     * finished but the core was not yet On.
     */
    var pendingAccountInfo: SIPAccountInfo? = null

    // Runs login and relogin one at a time
    private val coroutineScope = Dispatchers.IO.limitedParallelism(1)

    /**
     * Built on first use and then reused for the lifetime of this LoginService.
     */
    private val oleloApiLazy by lazy { createOleloApi() }

    private val lazyOleloApi
        get() = oleloApiLazy

    private fun createOleloApi(): OleloApi {
        return oleloApiFactory.create()
    }

    fun hasUsername(): Boolean {
        return !userAuthData.getStoredUsername().isNullOrEmpty()
    }

    /** A session token and the account of a finished log-in are stored. */
    fun isLoggedIn(): Boolean = hasUsername() && userAuthData.isLoggedIn()

    suspend fun login(username: String, rawPassword: String): ApiResult<Unit> {
        return withContext(coroutineScope) {
            Logger.i("[loginService] performing login using credentials")

            // Registered before authorization so a later GlobalState.On can still finish setup;
            // finishSetupIfReady removes the registry entry under the same tag.
            LinphoneApi.addListener("[loginService]", this@LoginService)

            // For example, "  Alice@Example " is stored as "alice@example".
            val normalizedUsername = username.lowercase().trim()
            userAuthData.setUsername(normalizedUsername)

            userAuthData.setPassword(rawPassword)

            val loginService = authorizationApiFactory.create()
            // When the device is offline this is Failure(99999) and authorize is never called.
            val result = executeRequest<String, String> { loginService.authorize() }

            when (result) {
                is ApiResult.Success -> {
                    val token = result.value
                    tokenRefreshObserver.onTokenRefreshed(token)
                    pushRegistrationUtils.register()

                    // These non-null assertions rely on the setUsername and setPassword calls
                    // above; provision's result becomes login's result.
                    val username = userAuthData.getUsername()!!
                    val password = userAuthData.getPassword()!!
                    provision(username, password)
                }
                is ApiResult.Failure -> ApiResult.Failure(result.code)
            }
        }
    }

    // Fails with code 99999 when there is no connectivity
    private suspend fun <R, T> executeRequest(
            request: suspend () -> ApiResponse<R>
    ): ApiResult<T> {
        return if (!connectivityCheck.isConnected()) {
            ApiResult.Failure(99999)
        } else {
            // This service is passed as the ResponseMapper, so map converts the response body.
            remoteSource.performRequest(this, request)
        }
    }

    suspend fun provision(username: String, password: String): ApiResult<Unit> {
        Logger.i("[loginService] performing account provisioning")

        val result = executeRequest<SIPAccountInfo, SIPAccountInfo> { lazyOleloApi.getSipAccountInfo() }

        // Every provisioning failure becomes 10000, including the 99999 offline case, so callers
        // cannot tell the causes apart.
        return when (result) {
            is ApiResult.Success -> {
                storeAccount(username, password, result.value)
                ApiResult.Success(Unit)
            }
            is ApiResult.Failure -> ApiResult.Failure(10000)
        }
    }

    suspend fun relogin(): ApiResult<Unit> {
        return withContext(coroutineScope) {
            Logger.i("[loginService] performing relogin using saved credentials")
            val username = userAuthData.getUsername()
            val password = userAuthData.getPassword()

            // Returns 10000 without any request when either stored credential is null or empty.
            if (username.isNullOrEmpty() || password.isNullOrEmpty()) {
                Logger.e("[loginService] no saved credentials found. cannot relogin")
                ApiResult.Failure(10000)
            } else {
                login(username, password)
            }
        }
    }

    private fun storeAccount(
            username: String,
            password: String,
            body: SIPAccountInfo
    ) {
        pendingAccountInfo = body

        val tokens = StoredAccount(username, password, body.DID, body.FullName, body.ServiceUrl, body.getHash())
        userAuthData.setAccount(tokens)

        languageManager.matchLocaleWhenReady()

        // If the core is already On, the account is created now; otherwise pendingAccountInfo
        // waits for onGlobalStateChanged.
        finishSetupIfReady()
        Logger.i("[loginService] local account setup has finished")
    }

    private fun finishSetupIfReady() {
        val accountInfo = pendingAccountInfo

        // Clearing pendingAccountInfo afterwards stops a later On state from creating the account
        // twice.
        if (accountInfo != null && LinphoneApi.getGlobalState() == GlobalState.On) {
            // Existing accounts are removed first, so only the newly provisioned account remains.
            cleanupSipConfigs()
            createSipAccount(accountInfo)
            linphonePreferences.setAccountConfigured(true)
            linphonePreferences.setAccountEnabled(true)
            pendingAccountInfo = null
            ListenerRegistry.remove("[loginService]")
        }
    }

    private fun cleanupSipConfigs() {
        Logger.i("[loginService] cleaning up sip configs")
        Analytics.logEvent("clear_all_sip_accounts")
        LinphoneApi.clearAccounts()
    }

    override suspend fun onGlobalStateChanged(core: Core, state: GlobalState?, message: String) {
        Logger.i("[loginService] onGlobalStateChanged: ${state?.name}")
        if (state == GlobalState.On) {
            finishSetupIfReady()
        }
    }

    /**
     * Strings (the token) and SIPAccountInfo pass through via unchecked casts; any other content
     * maps to Unit.
     */
    override suspend fun <R, T> map(content: R): T? {
        return when (content) {
            is String -> {
                content as T
            }
            is SIPAccountInfo -> {
                content as T
            }
            else -> Unit as T
        }
    }

    private fun createSipAccount(accountInfo: SIPAccountInfo) {
        Logger.i("[loginService] creating new SIP account: ${accountInfo.Account}")

        // Builds the core account from the provisioned credentials, domain and proxy, using TLS
        // transport.
        SipAccountManager.createAccount(
                accountInfo.Account,
                "",
                accountInfo.Password,
                accountInfo.FullName,
                null,
                accountInfo.Domain,
                accountInfo.Proxy,
                TransportType.Tls
        )
    }
}
