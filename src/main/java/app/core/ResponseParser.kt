package app.core

import com.evrevia.olelo.api.model.InAppSignupResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Response

/**
 * Reads the error envelope of a failed sign-up request; null when the body is missing or not an
 * envelope.
 */
object ResponseParser {
    fun parseError(response: Response<InAppSignupResponse<String>>): InAppSignupResponse<String>? {
        val type = object : TypeToken<InAppSignupResponse<String>>() {}.type
        return runCatching { Gson().fromJson<InAppSignupResponse<String>>(response.errorBody()?.charStream(), type) }.getOrNull()
    }
}
