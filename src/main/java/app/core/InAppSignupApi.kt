/*
 * The sign-up steps of the older screens, answered in the InAppSignupResponse envelope; they share
 * the sign-up session cookie with the current screens' calls.
 */
package app.core

import com.evrevia.olelo.api.model.AvailableAreaCodeResponse
import com.evrevia.olelo.api.model.AvailableAreaCodesRequest
import com.evrevia.olelo.api.model.CheckPhoneNumberCodeRequest
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.VerifyAddressRequest
import com.evrevia.olelo.api.model.VerifyAddressResponse
import com.evrevia.olelo.api.model.VerifyPhoneNumberRequest
import com.evrevia.olelo.api.model.InAppSignupResponse
import com.evrevia.olelo.api.model.VerifyRegistration
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each method only builds a Retrofit Call, and nothing is sent until the caller runs execute or
 * enqueue on it. The paths have no leading slash, so Retrofit resolves them against the base URL's
 * own path.
 */
interface InAppSignupApi {
    @POST("api/signup/registration")
    fun verifyRegistration(@Body registration: VerifyRegistration): Call<InAppSignupResponse<String>>

    /**
     * The body is typed Any, so the converter serializes whatever object is passed as it stands,
     * and no request type is checked here.
     */
    @POST("api/signup/account")
    fun createAccount(@Body request: Any): Call<InAppSignupResponse<String>>

    /**
     * Here the envelope carries a list of area codes where the other steps carry a string or an
     * address.
     */
    @POST("api/signup/areacodes")
    fun getAvailableAreaCodes(@Body request: AvailableAreaCodesRequest): Call<InAppSignupResponse<List<AvailableAreaCodeResponse>>>

    @POST("api/signup/phone")
    fun verifyPhoneNumber(@Body request: VerifyPhoneNumberRequest): Call<InAppSignupResponse<String>>

    @POST("api/signup/phone/code")
    fun checkPhoneNumberCode(@Body request: CheckPhoneNumberCodeRequest): Call<InAppSignupResponse<String>>

    @POST("api/signup/address/verify")
    fun verifyAddress(@Body request: VerifyAddressRequest): Call<InAppSignupResponse<VerifyAddressResponse>>

    @POST("api/signup/address/confirm")
    fun confirmAddress(@Body request: ConfirmAddressRequest): Call<InAppSignupResponse<String>>
}
