/*
 * The signed-in user's account details, addresses, deactivation, voicemail and agreement state.
 */
package common

import com.evrevia.olelo.api.model.AddAddressRequest
import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.GetAddressesResponse
import com.evrevia.olelo.api.model.UpdateAddressRequest
import com.evrevia.olelo.api.model.VerifyAddressResponse
import com.evrevia.olelo.api.model.Voicemail
import com.evrevia.olelo.api.model.account.AccountAddressToVerify
import com.evrevia.olelo.api.model.account.AccountDetailsResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Each path is relative to the Retrofit base URL; the suspend calls return the whole Response, so
 * callers read the HTTP status themselves instead of getting an exception on a non-2xx answer.
 */
interface AzureApi {
    /**
     * The account details come wrapped in ApiV2Response, as do the other api/v2 answers here.
     */
    @GET("api/v2/account")
    suspend fun getAccountDetails(): Response<ApiV2Response<AccountDetailsResponse>>

    /** A verified address becomes the account's provisional address until it is confirmed. */
    @POST("api/v2/account/address/verify")
    suspend fun verifyAddress(@Body address: AccountAddressToVerify): Response<ApiV2Response<VerifyAddressResponse>>

    /**
     * The answer's body is typed Any, so callers look only at the status and the wrapper.
     */
    @POST("api/v2/account/address/confirm")
    suspend fun confirmAddress(@Body request: ConfirmAddressRequest): Response<ApiV2Response<Any>>

    /**
     * Removes the provisional address instead of confirming it.
     */
    @DELETE("api/v2/account/address/provisional")
    suspend fun deleteProvisionalAddress(): Response<ApiV2Response<Any>>

    /**
     * Unlike the other api/v2 calls, the answer is a raw ResponseBody with no ApiV2Response
     * wrapper.
     */
    @POST("api/v2/account/deactivate")
    suspend fun deactivateAccount(): Response<ResponseBody>

    /**
     * Not under api/v2: the list comes back unwrapped.
     */
    @GET("api/voicemails")
    suspend fun getVoicemails(): Response<List<Voicemail>>

    /** The voicemail's audio (WAV). */
    @GET("api/voicemails/{id}/audio")
    suspend fun getVoicemail(@Path("id") id: String): Response<ResponseBody>

    @DELETE("api/voicemails/{id}")
    suspend fun deleteVoicemail(@Path("id") id: String): Response<ResponseBody>

    /**
     * type goes into the path as given, and Retrofit URL-encodes it.
     */
    @GET("api/v2/agreements/{type}")
    suspend fun getAgreementState(@Path("type") type: String): Response<ApiV2Response<AgreementState>>

    /**
     * The body is the same AgreementState type that getAgreementState returns.
     */
    @POST("api/v2/agreements")
    suspend fun acceptAgreement(@Body data: AgreementState): Response<ApiV2Response<Any>>

    // The older E911 screen's addresses: the same home and provisional addresses, by callback.
    @GET("api/addresses")
    fun getAddresses(): Call<GetAddressesResponse>

    /**
     * Like the other Call-returning methods below, nothing is sent until the caller executes or
     * enqueues the Call.
     */
    @GET("api/addresses/provisional")
    fun getProvisionalAddresses(): Call<GetAddressesResponse>

    /** 409: the address must be reviewed, so it is to be kept as a provisional address. */
    @POST("api/addresses/validate")
    fun validateAddress(@Body request: AddAddressRequest): Call<ResponseBody>

    @POST("api/addresses")
    fun addAddress(@Body request: AddAddressRequest): Call<ResponseBody>

    /**
     * The only PUT here: it sends an UpdateAddressRequest, where addAddress POSTs an
     * AddAddressRequest.
     */
    @PUT("api/addresses")
    fun updateAddress(@Body request: UpdateAddressRequest): Call<ResponseBody>

    @POST("api/addresses/provisional")
    fun addProvisionalAddress(@Body request: AddAddressRequest): Call<ResponseBody>

    /**
     * The older path's counterpart of deleteProvisionalAddress, returning a Call.
     */
    @DELETE("api/addresses/provisional")
    fun deleteOlderProvisionalAddress(): Call<ResponseBody>
}
