/*
 * Sends the install's attribution data.
 */
package app.core

import com.evrevia.olelo.api.model.AddAttributionRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AttributionApi {
    /**
     * Because the result is the raw Response, a non-2xx status comes back to the caller instead of
     * being thrown.
     */
    @POST("api/attribution")
    suspend fun addAttribution(@Body request: AddAttributionRequest): Response<ResponseBody>
}
