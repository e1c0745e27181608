/*
 * The sign-up steps. The backend keeps the sign-up session in a cookie that the first step sets.
 */
package common

import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.AvailableAreaCodeResponse
import com.evrevia.olelo.api.model.AvailableAreaCodesRequest
import com.evrevia.olelo.api.model.CheckPhoneNumberCodeRequest
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.CreateAccountRequest
import com.evrevia.olelo.api.model.VerifyAddressRequest
import com.evrevia.olelo.api.model.VerifyAddressResponse
import com.evrevia.olelo.api.model.VerifyPhoneNumberRequest
import com.evrevia.olelo.api.model.VerifyRegistration
import com.evrevia.olelo.onboarding.agreements.data.AgreementDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Each call suspends and returns the Retrofit Response, so callers read both the HTTP status and
 * the ApiV2Response body. Paths are relative to the client's base URL.
 */
interface OnboardingApi {
    /** Starts a sign-up session and sends a code to the phone number. */
    @POST("api/signup/phone")
    suspend fun verifyPhoneNumber(@Body request: VerifyPhoneNumberRequest): Response<ApiV2Response<Any>>

    /**
     * Checks the code that verifyPhoneNumber sent, within the same session.
     */
    @POST("api/signup/phone/code")
    suspend fun checkPhoneNumberCode(@Body request: CheckPhoneNumberCodeRequest): Response<ApiV2Response<Any>>

    /** Adds the fields it carries (credentials, identity or area code) to the session. */
    @POST("api/signup/registration")
    suspend fun submitRegistration(@Body registration: VerifyRegistration): Response<ApiV2Response<Any>>

    /**
     * This is the only step here whose body carries address data back, as VerifyAddressResponse.
     */
    @POST("api/signup/address/verify")
    suspend fun verifyAddress(@Body request: VerifyAddressRequest): Response<ApiV2Response<VerifyAddressResponse>>

    @POST("api/signup/address/confirm")
    suspend fun confirmAddress(@Body request: ConfirmAddressRequest): Response<ApiV2Response<Any>>

    /**
     * A POST even though it only reads, because the request carries a body.
     */
    @POST("api/signup/areacodes")
    suspend fun getAvailableAreaCodes(@Body request: AvailableAreaCodesRequest): Response<ApiV2Response<List<AvailableAreaCodeResponse>>>

    /**
     * Like most steps here, createAccount answers with an untyped body, so callers can use only
     * the status and the envelope.
     */
    @POST("api/signup/account")
    suspend fun createAccount(@Body request: CreateAccountRequest): Response<ApiV2Response<Any>>

    /**
     * The only GET here, and it takes no request body.
     */
    @GET("api/signup/agreements")
    suspend fun listAgreements(): Response<ApiV2Response<List<AgreementDto>>>

    @POST("api/signup/agreements/sign")
    suspend fun signAgreement(@Body request: SignRequest): Response<ApiV2Response<Any>>

    @POST("api/signup/agreements/confirm")
    suspend fun confirmAgreement(@Body request: ConfirmRequest): Response<ApiV2Response<Any>>
}
