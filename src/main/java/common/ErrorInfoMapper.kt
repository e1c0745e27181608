package common

import androidx.annotation.StringRes
import java.util.concurrent.atomic.AtomicLong

/**
 * An error a screen shows in a dialog, built from a failed backend call (or from a string
 * resource). status is the HTTP or app code, code the server's error type, message the server's
 * text; id tells errors apart so the screen can dismiss the one shown.
 */
data class ErrorInfoMapper(
    val status: Int? = null,
    val code: String? = null,
    val message: String? = null,
    val title: String? = null,
    @StringRes val messageRes: Int? = null,
    val id: Long = ids.incrementAndGet(),
) {
    companion object {
        private val ids = AtomicLong()

        /** An empty message falls back to the exception's. */
        fun map(message: String, code: Int, exception: Throwable?) =
            ErrorInfoMapper(status = code, message = message.ifEmpty { exception?.message })

        /** code is the failure's status, details the server's error type. */
        fun map(code: Int, message: String?, details: String?) =
            ErrorInfoMapper(status = code, code = details, message = message)

        fun map(type: String?, status: Int, message: String?) =
            ErrorInfoMapper(status = status, code = type, message = message)

        fun fromResponse(message: String?, code: Int, details: String?) = map(code, message, details)

        fun fromApiError(title: String?, errorType: String?, message: String?) =
            ErrorInfoMapper(code = errorType, message = message, title = title)

        fun getAPIErrorInfo(message: String, code: Long) =
            ErrorInfoMapper(status = code.toInt(), message = message.ifEmpty { null })

        fun fromStringResource(@StringRes messageRes: Int) = ErrorInfoMapper(messageRes = messageRes)
    }
}
