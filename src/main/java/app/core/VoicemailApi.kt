/*
 * Voicemail list, audio and deletion for the older screens.
 */
package app.core

import com.evrevia.olelo.api.model.Voicemail
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit endpoints under api/voicemails. Each one returns a Call that the caller must execute or
 * enqueue.
 */
interface VoicemailApi {
    @GET("api/voicemails")
    fun getVoicemails(): Call<List<Voicemail>>

    /**
     * The {id} path segment is filled from id, and the audio comes back as a raw body.
     */
    @GET("api/voicemails/{id}/audio")
    fun downloadVoicemail(@Path("id") id: String): Call<ResponseBody>

    @DELETE("api/voicemails/{id}")
    fun deleteVoicemail(@Path("id") id: String): Call<ResponseBody>
}
