package app.core

/**
 * Outcome of checking or resending the code of the older password reset screens.
 */
sealed class ResetPasswordResponse {
    fun isSuccess(): Boolean = this is Success

    object Success : ResetPasswordResponse()

    class Error(private val error: ErrorMessage) : ResetPasswordResponse() {
        fun error(): ErrorMessage = error
    }
}
