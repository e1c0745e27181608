/*
 * Runs the onboarding steps against the onboarding API. Each public suspend method switches onto a
 * dispatcher with a parallelism of one, saves what the user entered in one preferences file, and
 * sends one request through request. request passes the call and this service, as the
 * ResponseMapper, to RemoteSource. The saved values link the steps: createAccount reads the
 * credentials saved by registerCredentials to log in, so registerCredentials must run first.
 * getHomeAddress and getEmergencyAddress read back the addresses saved by verifyAddress.
 */
package com.evrevia.olelo.onboarding

import android.content.Context
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.AvailableAreaCodeResponse
import com.evrevia.olelo.api.model.AvailableAreaCodesRequest
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.CreateAccountRequest
import com.evrevia.olelo.api.model.VerifyAddressResponse
import com.evrevia.olelo.api.model.VerifyRegistration
import com.evrevia.olelo.api.model.account.AccountAddress
import com.evrevia.olelo.api.model.account.toAccountAddress
import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.UserAddressType
import kotlinx.coroutines.withContext
import common.AddressDetails
import app.core.AddressFormatter
import common.AddressVerifyMapper
import retrofit2.Response as ApiV2Result
import common.AppPreferences
import o.DeviceInfo
import o.DispatcherProvider
import app.core.Logger
import common.OnboardingApi
import o.OnboardingApiFactory
import common.ResponseMapper
import java.util.TimeZone
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * context is the application context, so keeping it in this service does not hold on to any
 * Activity.
 */
class CreateAccountService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiFactory: OnboardingApiFactory,

    private val remoteSource: RemoteSource,

    private val appPrefs: AppPreferences,
    private val loginService: LoginService
) : ResponseMapper {
    companion object {
        /**
         * Every key below is stored in this one file, so home, emergency and credential values are
         * kept apart only by their key names.
         */
        private const val PREFERENCE_FILE = "olelo_intro_prefs"

        /**
         * Written by registerCredentials and removed by loginWithStoredCredentials just before it
         * logs in.
         */
        private const val KEY_EMAIL = "emailAddress"
        private const val KEY_PWD = "password"
        private const val KEY_AREA_CODE = "areaCode"
        /**
         * Written by confirmAddress from whether its two flags are equal.
         */
        private const val KEY_E911_SAME_ADDRESS = "E911sameAddress"

        private const val KEY_FIRST_NAME = "firstName"
        private const val KEY_LAST_NAME = "lastName"
        private const val KEY_SSN = "lastFour"
        private const val KEY_DOB = "dateOfBirth"

        private const val KEY_STREET = "streetAddress"
        private const val KEY_TYPE = "optionalAddressType"
        private const val KEY_CITY = "city"
        private const val KEY_STATE = "state"
        private const val KEY_ZIP = "zip"

        /**
         * Emergency versions of the home address keys, which saveAddress chooses when
         * isHomeAddress is false.
         */
        private const val KEY_E911_STREET = "E911streetAddress"
        private const val KEY_E911_TYPE = "E911optionalAddressType"
        private const val KEY_E911_CITY = "E911city"
        private const val KEY_E911_STATE = "E911state"
        private const val KEY_E911_ZIP = "E911zip"

        /**
         * Failure code that loginWithStoredCredentials returns, without making any network call,
         * when a stored credential is missing.
         */
        private const val ERROR_CODE_CLIENT_SIDE_ERROR = 10000
    }

    /**
     * Created on first use and then kept, so apiFactory.create runs at most once per service. By
     * default, lazy synchronizes that first access.
     */
    private val apiClient: OnboardingApi by lazy { apiFactory.create() }

    // Parallelism of one so the onboarding requests run one after another
    private val scope = DispatcherProvider.dispatcher().limitedParallelism(1)

    /**
     * Turns each kind of response body into the type its caller expects. A VerifyAddressResponse
     * becomes an AccountAddress, and a List becomes its area code strings. Anything else becomes
     * Unit, which matches the ApiResult<Unit> methods. Every list element must be an
     * AvailableAreaCodeResponse, or the cast throws.
     */
    override suspend fun <R, T> map(response: R): T? = when (response) {
        is VerifyAddressResponse -> response.toAccountAddress() as T?
        is List<*> -> response.map {
            (it as AvailableAreaCodeResponse).areaCode
        } as T?
        else -> Unit as T?
    }

    suspend fun confirmAddress(isHome: Boolean, isEmergency: Boolean): ApiResult<Unit> =
        withContext(scope) {
            request {
                Logger.i("confirming address: isHomeAddress=$isHome, isEmergencyAddress=$isEmergency")
                // Example: isHome true and isEmergency true store true; isHome true and
                // isEmergency false store false.
                appPrefs.putBoolean(KEY_E911_SAME_ADDRESS, (isHome == isEmergency), PREFERENCE_FILE)
                apiClient.confirmAddress(ConfirmAddressRequest(isHome, isEmergency))
            }
        }

    suspend fun confirmAreaCode(areaCode: String): ApiResult<Unit> = withContext(scope) {
        request {
            Logger.i("confirming area code: $areaCode")
            appPrefs.putString(KEY_AREA_CODE, areaCode, PREFERENCE_FILE)
            apiClient.submitRegistration(VerifyRegistration(areaCode = areaCode))
        }
    }

    /**
     * The account request and the login that follows both run inside the same withContext block,
     * so no other call on this service can run in between.
     */
    suspend fun createAccount(): ApiResult<Unit> = withContext(scope) {
        val response: ApiResult<Unit> = request {
            Logger.i("creating account")
            val deviceInfo = DeviceInfo(context)
            val isDualSim = deviceInfo.isEligible()
            val timeZone = TimeZone.getDefault().id

            apiClient.createAccount(CreateAccountRequest(isDualSim, timeZone))
        }

        // Once the account exists, log in with the credentials stored during registration
        when (response) {
            is ApiResult.Success -> loginWithStoredCredentials()
            else -> response
        }
    }

    /**
     * The result reaches the caller as strings because map pulls out the areaCode of each
     * AvailableAreaCodeResponse.
     */
    suspend fun getAreaCodes(): ApiResult<List<String>> = withContext(scope) {
        request {
            Logger.i("retrieving available area codes")
            apiClient.getAvailableAreaCodes(AvailableAreaCodesRequest())
        }
    }

    /**
     * Only passes the value to AddressFormatter; this service keeps no state of its own for it.
     */
    fun formatAreaCode(areaCode: String): String {
        return AddressFormatter.format(areaCode)
    }

    /**
     * Reads back what saveAddress stored under the emergency keys. Any field that was never saved
     * comes back null, because null is the default value.
     */
    fun getEmergencyAddress(): UserAddress {
        return UserAddress(
            street = appPrefs.getString(KEY_E911_STREET, null, PREFERENCE_FILE),
            extraDetails = appPrefs.getString(KEY_E911_TYPE, null, PREFERENCE_FILE),
            city = appPrefs.getString(KEY_E911_CITY, null, PREFERENCE_FILE),
            zipCode = appPrefs.getString(KEY_E911_ZIP, null, PREFERENCE_FILE),
            state = appPrefs.getString(KEY_E911_STATE, null, PREFERENCE_FILE),
            type = UserAddressType.EMERGENCY
        )
    }

    fun getHomeAddress(): UserAddress {
        return UserAddress(
            street = appPrefs.getString(KEY_STREET, null, PREFERENCE_FILE),
            extraDetails = appPrefs.getString(KEY_TYPE, null, PREFERENCE_FILE),
            city = appPrefs.getString(KEY_CITY, null, PREFERENCE_FILE),
            zipCode = appPrefs.getString(KEY_ZIP, null, PREFERENCE_FILE),
            state = appPrefs.getString(KEY_STATE, null, PREFERENCE_FILE),
            type = UserAddressType.HOME
        )
    }

    /**
     * Not wrapped in request: it relies on loginService to produce its ApiResult. Both credentials
     * must be non-empty, and the empty-string defaults make absent keys count as empty.
     */
    private suspend fun loginWithStoredCredentials(): ApiResult<Unit> {
        val email = appPrefs.getString(KEY_EMAIL, "", PREFERENCE_FILE)
        val password = appPrefs.getString(KEY_PWD, "", PREFERENCE_FILE)

        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            Logger.e("invalid credentials. cannot perform login")
            return ApiResult.Failure(ERROR_CODE_CLIENT_SIDE_ERROR)
        }

        // The keys are removed before the login call, so if the login fails, a later call finds no
        // credentials and returns the client-side failure code.
        appPrefs.remove(KEY_EMAIL, PREFERENCE_FILE)
        appPrefs.remove(KEY_PWD, PREFERENCE_FILE)
        return loginService.login(email, password)
    }

    /**
     * Only one set of keys is written per call. isHomeAddress true writes the home keys; false
     * writes the emergency keys.
     */
    private fun saveAddress(isHomeAddress: Boolean, addressDetails: AddressDetails) {
        if (isHomeAddress) {
            appPrefs.putString(KEY_STREET, addressDetails.street, PREFERENCE_FILE)
            appPrefs.putString(KEY_CITY, addressDetails.city, PREFERENCE_FILE)
            appPrefs.putString(KEY_TYPE, addressDetails.extraDetails, PREFERENCE_FILE)
            appPrefs.putString(KEY_ZIP, addressDetails.zipCode, PREFERENCE_FILE)
            appPrefs.putString(KEY_STATE, addressDetails.state, PREFERENCE_FILE)
        } else {
            appPrefs.putString(KEY_E911_STREET, addressDetails.street, PREFERENCE_FILE)
            appPrefs.putString(KEY_E911_CITY, addressDetails.city, PREFERENCE_FILE)
            appPrefs.putString(KEY_E911_TYPE, addressDetails.extraDetails, PREFERENCE_FILE)
            appPrefs.putString(KEY_E911_ZIP, addressDetails.zipCode, PREFERENCE_FILE)
            appPrefs.putString(KEY_E911_STATE, addressDetails.state, PREFERENCE_FILE)
        }
    }

    /**
     * Values are saved before the request is sent, so they stay stored even if the registration
     * fails.
     */
    suspend fun registerCredentials(email: String, password: String): ApiResult<Unit> = withContext(scope) {
        request {
            Logger.i("registering credentials")
            appPrefs.putString(KEY_EMAIL, email, PREFERENCE_FILE)
            appPrefs.putString(KEY_PWD, password, PREFERENCE_FILE)
            apiClient.submitRegistration(VerifyRegistration(emailAddress = email, password = password, userSuppliedPassword = true))
        }
    }

    suspend fun registerIdentity(
        firstName: String,
        lastName: String,
        lastFour: String,
        dob: String
    ): ApiResult<Unit> = withContext(scope) {
        request {
            Logger.i("registering identity")
            // Runs on every identity registration, inside the request block and before the values
            // are saved.
            AddressFormatter.prepare(context)
            appPrefs.putString(KEY_FIRST_NAME, firstName, PREFERENCE_FILE)
            appPrefs.putString(KEY_LAST_NAME, lastName, PREFERENCE_FILE)
            appPrefs.putString(KEY_SSN, lastFour, PREFERENCE_FILE)
            appPrefs.putString(KEY_DOB, dob, PREFERENCE_FILE)

            // Example: firstName "Jane" and lastName "Doe" are sent as legalName "Jane Doe". The
            // two parts are also stored separately above.
            val name = "$firstName $lastName"
            apiClient.submitRegistration(
                VerifyRegistration(
                    legalName = name,
                    lastFourSSN = lastFour,
                    dateOfBirth = dob
                )
            )
        }
    }

    /**
     * The address the server verified comes back as an AccountAddress, converted by map from the
     * VerifyAddressResponse.
     */
    suspend fun verifyAddress(
        isHome: Boolean,
        isEmergency: Boolean,
        details: AddressDetails
    ): ApiResult<AccountAddress> = withContext(scope) {
        request {
            Logger.i("registering address: isHomeAddress=$isHome, isEmergencyAddress=$isEmergency")
            // Example: isHome false with isEmergency true saves to the emergency keys. isHome true
            // saves only to the home keys, whatever isEmergency is.
            saveAddress(isHome, details)
            val verifyRequest =
                AddressVerifyMapper.toVerifyRequest(details, isHome, isEmergency)
            apiClient.verifyAddress(verifyRequest)
        }
    }

    /**
     * R is the body type inside the Retrofit response and T is the type map produces for the
     * caller. The same mapper is passed for every kind of request.
     */
    private suspend fun <R : Any, T : Any> request(function: suspend () -> ApiV2Result<ApiV2Response<R>>)
    : ApiResult<T> {
        return remoteSource.performV2Request(this@CreateAccountService, function)
    }
}
