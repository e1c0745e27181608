/*
 * Push registration, number reports and the three steps of a password reset.
 */
package common

import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.OleloPushRegistration
import com.evrevia.olelo.api.model.ResetPassword
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface Api {
    @POST("api/push/register")
    suspend fun registerPushToken(@Body registration: OleloPushRegistration): Response<ResponseBody>

    /** [list] is "Blacklist" (spam) or "Whitelist" (not spam). */
    @POST("api/numbers/report")
    suspend fun reportNumber(@Query("number") number: String, @Query("list") list: String): Response<ResponseBody>

    /** Sends a reset code to the e-mail address and starts the reset session. */
    @POST("api/v2/password/verify-email")
    suspend fun verifyEmail(@Body request: ResetPassword.VerifyEmailRequest): Response<ApiV2Response<Any>>

    @POST("api/v2/password/confirm-code")
    suspend fun confirmEmail(@Body request: ResetPassword.ConfirmEmailRequest): Response<ApiV2Response<Any>>

    @POST("api/v2/password/reset")
    suspend fun resetPassword(@Body request: ResetPassword.ResetPasswordRequest): Response<ApiV2Response<Any>>
}
