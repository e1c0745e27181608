/*
 * Sends the user's rating of a call (older screens).
 */
package core

import com.evrevia.olelo.api.model.CallRating
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RatingApi {
    @POST("api/calls/rating")
    fun postRating(@Body rating: CallRating): Call<RatingResponse>
}
