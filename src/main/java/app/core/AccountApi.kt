/*
 * The password change of the older screens.
 */
package app.core

import com.evrevia.olelo.api.model.account.ChangePasswordRequest
import com.evrevia.olelo.api.model.account.ChangePasswordResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AccountApi {
    /**
     * Retrofit sends the request as the POST body to this path relative to its base URL once the
     * returned Call is executed or enqueued.
     */
    @POST("api/account/password")
    fun changePassword(@Body request: ChangePasswordRequest): Call<ChangePasswordResponse>
}
