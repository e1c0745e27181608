/*
 * Backend calls that need no signed-in user: the caption languages on offer.
 */
package core

import com.evrevia.olelo.api.model.SupportedLanguages
import retrofit2.Call
import retrofit2.http.GET

interface OleloPreAuthApi {
    @GET("api/languages")
    fun getSupportedLanguages(): Call<SupportedLanguages>
}
