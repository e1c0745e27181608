/*
 * The backend's account, caller-ID, call-rating and caption-language calls for a signed-in user.
 * The suspend calls serve the current screens, the Call ones the older screens.
 */
package app.core

import com.evrevia.olelo.api.model.CallRating
import com.evrevia.olelo.api.model.GetRecoLanguageResponse
import com.evrevia.olelo.api.model.SIPAccountInfo
import com.evrevia.olelo.api.model.SetRecoLanguageRequest
import com.evrevia.olelo.api.model.ValidatedPhoneNumber
import com.evrevia.olelo.api.model.account.ChangePasswordRequest
import com.evrevia.olelo.api.model.account.ChangePasswordResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Retrofit builds these calls from the annotations. The paths have no leading slash, so they
 * resolve against the base URL's path. Suspend calls return the Response even for error codes and
 * throw only when the transport fails. Call methods do nothing until they are enqueued or
 * executed.
 */
interface OleloApi {
    @GET("api/account/sip")
    suspend fun getSipAccountInfo(): Response<SIPAccountInfo>

    @POST("api/account/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<ChangePasswordResponse>

    /**
     * The reply body comes back raw and unparsed.
     */
    @POST("api/callerid/enroll")
    suspend fun enroll(): Response<ResponseBody>

    /**
     * Same endpoint as getValidatedPhoneNumber, for coroutine callers.
     */
    @GET("api/callerid")
    suspend fun fetchValidatedNumber(): Response<ValidatedPhoneNumber>

    /**
     * The flag travels in the query with no body, e.g. PUT api/callerid/active?enabled=false.
     * setCallerIdEnabled hits the same URL.
     */
    @PUT("api/callerid/active")
    suspend fun setActiveState(@Query("enabled") enabled: Boolean): Response<ResponseBody>

    @GET("api/callerid")
    fun getValidatedPhoneNumber(): Call<ValidatedPhoneNumber>

    @PUT("api/callerid/active")
    fun setCallerIdEnabled(@Query("enabled") enabled: Boolean): Call<ResponseBody>

    /** Succeeds once the account is enrolled for caller ID. */
    @GET("api/callerid/status")
    fun getCallerIdStatus(): Call<ResponseBody>

    @POST("api/calls/rating")
    suspend fun submitCallRating(@Body rating: CallRating): Response<ResponseBody>

    @GET("api/language")
    fun getRecoLanguage(): Call<GetRecoLanguageResponse>

    @PUT("api/language")
    fun setRecoLanguage(@Body request: SetRecoLanguageRequest): Call<ResponseBody>

    /**
     * Same request as setRecoLanguage, but suspending and returning the Response directly.
     */
    @PUT("api/language")
    suspend fun updateRecoLanguage(@Body request: SetRecoLanguageRequest): Response<ResponseBody>
}
