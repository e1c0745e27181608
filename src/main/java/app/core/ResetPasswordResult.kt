package app.core

import com.evrevia.olelo.R
import com.evrevia.olelo.api.model.ApiV2Response
import com.google.gson.Gson
import retrofit2.Response

/**
 * Outcome of a step of the older password reset screens (e-mail sent, new password saved).
 */
sealed class ResetPasswordResult {
    val isSuccess: Boolean get() = this is Success

    object Success : ResetPasswordResult()

    data class Failure(val error: ErrorMessage) : ResetPasswordResult()
}

/**
 * Runs one reset request; null when the backend accepted it, else the error to show (the
 * backend's own message when it sent one).
 */
internal suspend fun resetPasswordRequest(request: suspend () -> Response<ApiV2Response<Any>>): ErrorMessage? {
    val response = try {
        request()
    } catch (e: Exception) {
        Logger.logException(e)
        return ErrorMessage.ResourceMessage(R.string.generic_error)
    }
    if (response.isSuccessful) return null
    val message = runCatching {
        Gson().fromJson(response.errorBody()?.string(), ApiV2Response::class.java)?.errors?.firstOrNull()?.localErrorMessage
    }.getOrNull()
    return if (message.isNullOrBlank()) ErrorMessage.ResourceMessage(R.string.generic_error) else ErrorMessage.TextMessage(message)
}
