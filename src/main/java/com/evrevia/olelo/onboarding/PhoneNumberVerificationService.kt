/*
 * Verifies a phone number during onboarding in two steps: verifyNumber sends the number to be
 * verified by the chosen method, and checkVerificationCode submits the code the user received.
 * Both requests go through remoteSource on a dispatcher limited to one task at a time, with this
 * class as the response mapper. The entered number and the validation flag are kept in the
 * olelo_intro_prefs preferences, and getSavedPhoneNumber reads the stored number back. The API
 * client is built on first use.
 */
package com.evrevia.olelo.onboarding

import android.telephony.PhoneNumberUtils
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.CheckPhoneNumberCodeRequest
import com.evrevia.olelo.api.model.PhoneVerificationMethod
import com.evrevia.olelo.api.model.VerifyPhoneNumberRequest
import kotlinx.coroutines.withContext
import javax.inject.Inject
import common.AppPreferences
import app.core.Logger
import o.OnboardingApiFactory
import common.ResponseMapper
import retrofit2.Response
import kotlinx.coroutines.Dispatchers

class PhoneNumberVerificationService @Inject constructor(
    private val inAppSignupApiFactory: OnboardingApiFactory,
    private val remoteSource: RemoteSource,
    private val appPrefs: AppPreferences
) : ResponseMapper {

    companion object

    /**
     * The client is created once, on the first request, and reused for every later call.
     */
    private val apiLazy = lazy {
        inAppSignupApiFactory.create()
    }

    // Runs the verification requests one at a time.
    private val scope = Dispatchers.IO.limitedParallelism(1)

    private fun getApi() = apiLazy.value

    private suspend fun <R, T> sendRequest(request: suspend () -> Response<ApiV2Response<R>>): ApiResult<T> =
        remoteSource.performV2Request(this, request)

    /**
     * Every response maps to Unit, matching the ApiResult<Unit> that both public methods return.
     */
    override suspend fun <R, T> map(response: R): T {
        return Unit as T
    }

    suspend fun checkVerificationCode(code: String): ApiResult<Unit> {
        return withContext(scope) {
            sendRequest {
                Logger.i("Validating verification code")
                val request = CheckPhoneNumberCodeRequest(code)
                val result = getApi().checkPhoneNumberCode(request)
                // Whether the check succeeded is stored under phoneValidated before the response is
                // handed back to remoteSource.
                appPrefs.putValue("phoneValidated", result.isSuccessful, "olelo_intro_prefs")
                result
            }
        }
    }

    // Returns the area code of the saved phone number.
    fun getSavedPhoneNumber(): String? {
        // For example, "(808) 555-1234" is filtered to "8085551234" and group 1 gives "808". An
        // 11-digit number must start with 1, and any other length gives null.
        val regex = "^1?(\\d{3})\\d{7}$".toRegex()
        val rawNumber = appPrefs.getString("phoneNumber", null, "olelo_intro_prefs")?.filter { it.isDigit() }
        return if (rawNumber.isNullOrEmpty()) {
            Logger.w("No phone number found in preferences")
            null
        } else {
            regex.find(rawNumber)?.groups?.get(1)?.value
        }
    }

    suspend fun verifyNumber(phone: String, method: PhoneVerificationMethod): ApiResult<Unit> {
        return withContext(scope) {
            sendRequest {
                Logger.i("Verifying number $phone")
                // The number is saved as typed, before separators are stripped, which is why
                // getSavedPhoneNumber filters out non-digits itself. It is stored before the
                // request's outcome is known.
                appPrefs.putString("phoneNumber", phone, "olelo_intro_prefs")
                val numberString = PhoneNumberUtils.stripSeparators(phone)
                val request = VerifyPhoneNumberRequest(phoneNumber = numberString, method = method)
                getApi().verifyPhoneNumber(request)
            }
        }
    }
}
