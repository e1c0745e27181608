package com.evrevia.olelo

import android.content.Context
import android.os.Handler
import app.core.AuthData
import app.core.Logger
import app.core.OleloApiFactory
import com.evrevia.olelo.api.model.SIPAccountInfo
import com.evrevia.olelo.linphone.LinphoneApi
import com.google.gson.Gson
import com.google.gson.JsonParseException
import common.AppPreferences
import common.AuthorizationApiFactory
import common.SipAccountManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.linphone.core.TransportType

/**
 * The stored log-in state of the older screens: whether the user is logged in, the account's id,
 * numbers and name, the provisioned SIP account and the last known location; and the log-in that
 * fetches a session token and the SIP account, reporting its outcome to a Handler.
 * The session itself lives in [AuthData]; the rest in this class's preferences file.
 */
@Singleton
class LoginManager @Inject constructor(
    @ApplicationContext context: Context,
    private val authData: AuthData,
    private val appPrefs: AppPreferences,
    private val authorizationApiFactory: AuthorizationApiFactory,
    private val oleloApiFactory: OleloApiFactory,
) {
    private val prefs = context.getSharedPreferences(TABLE, Context.MODE_PRIVATE)
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    init {
        instance = this
    }

    /** The numbers and name shown for the signed-in account. */
    class SavedLoginState(
        @JvmField val phoneNumber: String?,
        @JvmField val did: String?,
        @JvmField val displayName: String?,
    )

    fun isLoggedIn(): Boolean = authData.isLoggedIn()

    fun getUserId(): String? = authData.getAccountId()

    /** phoneNumber is the user's own number verified at signup, did the number the service gave. */
    fun getSavedLoginState() = SavedLoginState(
        appPrefs.getString("phoneNumber", null, "olelo_intro_prefs"),
        authData.getPhoneNumber(),
        authData.getUserName(),
    )

    /** Whether the signed-in user name (an e-mail address) is in one of the given domains. */
    fun matchesUniqueName(domains: Array<String>): Boolean {
        val username = authData.getUsername()?.lowercase() ?: return false
        return domains.any { domain ->
            domain.isNotBlank() && username.endsWith("@" + domain.lowercase().removePrefix("@"))
        }
    }

    fun updateStoredPassword(password: String) = authData.setPassword(password)

    fun setLocation(latitude: Double, longitude: Double) {
        prefs.edit()
            .putLong(LATITUDE, latitude.toRawBits())
            .putLong(LONGITUDE, longitude.toRawBits())
            .apply()
    }

    fun getLatitude(): Double = Double.fromBits(prefs.getLong(LATITUDE, 0.0.toRawBits()))

    fun getLongitude(): Double = Double.fromBits(prefs.getLong(LONGITUDE, 0.0.toRawBits()))

    /** The SIP account last registered, or null. */
    fun getSipAccount(): SIPAccountInfo? =
        prefs.getString(SIP_ACCOUNT, null)?.let { runCatching { Gson().fromJson(it, SIPAccountInfo::class.java) }.getOrNull() }

    fun clearAllSipAccounts() = LinphoneApi.clearAccounts()

    /** Keeps the account's details and creates it on the Linphone core. */
    fun registerSip(info: SIPAccountInfo) {
        prefs.edit().putString(SIP_ACCOUNT, Gson().toJson(info)).apply()
        authData.saveSipAccountInfo(info)
        SipAccountManager.createAccount(
            info.Account, "", info.Password, info.FullName, null, info.Domain, info.Proxy, TransportType.Tls
        )
    }

    /**
     * Logs in with the given credentials: a session token, then the SIP account. The outcome goes
     * to handler as a message: [MSG_LOGIN_OK] with the SIPAccountInfo as obj, or one of the
     * failure codes.
     */
    fun login(email: String, password: String, handler: Handler?) {
        authData.setUsername(email)
        authData.setPassword(password)
        scope.launch {
            val outcome = runLogin()
            handler?.obtainMessage(outcome.first, outcome.second)?.sendToTarget()
        }
    }

    /** Fetches a new session token with the stored credentials. */
    fun loginWithSavedCredentials() {
        if (authData.getUsername().isNullOrEmpty() || authData.getPassword().isNullOrEmpty()) {
            Logger.w("[login] no saved credentials")
            return
        }
        scope.launch {
            try {
                authorize()
            } catch (e: IOException) {
                Logger.w(e, "[login] could not reach the server")
            }
        }
    }

    private suspend fun authorize(): Int {
        val response = authorizationApiFactory.create().authorize()
        val token = response.body()
        if (!response.isSuccessful || token.isNullOrEmpty()) return failureFor(response.code())
        authData.setToken(token)
        return MSG_LOGIN_OK
    }

    private suspend fun runLogin(): Pair<Int, Any?> = try {
        val authorized = authorize()
        if (authorized != MSG_LOGIN_OK) {
            authorized to null
        } else {
            val response = oleloApiFactory.create().getSipAccountInfo()
            val info = response.body()
            when {
                !response.isSuccessful -> failureFor(response.code()) to null
                info == null -> MSG_JSON_PARSE_ERROR to null
                else -> MSG_LOGIN_OK to info
            }
        }
    } catch (e: IOException) {
        Logger.w(e, "[login] could not reach the server")
        MSG_ERROR_CONNECTING to null
    } catch (e: JsonParseException) {
        Logger.w(e, "[login] unreadable account info")
        MSG_JSON_PARSE_ERROR to null
    } catch (e: RuntimeException) {
        Logger.e(e, "[login] failed")
        MSG_PLEASE_TRY_AGAIN to null
    }

    private fun failureFor(httpCode: Int): Int = when (httpCode) {
        401, 403 -> MSG_INVALID_LOGIN
        in 500..599 -> MSG_SERVER_ERROR
        else -> MSG_PLEASE_TRY_AGAIN
    }

    companion object {
        const val MSG_INVALID_LOGIN = 1
        const val MSG_ERROR_CONNECTING = 2
        const val MSG_LOGIN_OK = 4
        const val MSG_JSON_PARSE_ERROR = 5
        const val MSG_SERVER_ERROR = 6
        const val MSG_PLEASE_TRY_AGAIN = 7

        private const val TABLE = "olelo_login"
        private const val LATITUDE = "latitude"
        private const val LONGITUDE = "longitude"
        private const val SIP_ACCOUNT = "sip_account"

        @Volatile
        private var instance: LoginManager? = null

        /** The app's instance, made by the dependency graph when the application starts. */
        @JvmStatic
        fun getInstance(): LoginManager =
            checkNotNull(instance) { "LoginManager is used before the application created it" }
    }
}
