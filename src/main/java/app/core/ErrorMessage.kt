package app.core

import androidx.annotation.StringRes
import com.evrevia.olelo.R
import java.io.IOException

/**
 * An error to show the user: a string resource, a text (as the backend sent it), or a title
 * resource with a subtitle resource. MessageTextKt turns it into the dialog's texts.
 */
sealed class ErrorMessage {
    data class ResourceMessage(@StringRes val resId: Int) : ErrorMessage()

    data class TextMessage(val text: String?) : ErrorMessage()

    data class ResourceSubtitleMessage(@StringRes val titleResId: Int, @StringRes val subtitleResId: Int) : ErrorMessage() {
        companion object {
            /** A request that failed before any answer: no connection when the network failed, else a general error. */
            fun fromThrowable(t: Throwable): ResourceSubtitleMessage =
                if (t is IOException) ResourceSubtitleMessage(R.string.error_no_internet_msg, R.string.no_connection_title)
                else ResourceSubtitleMessage(R.string.generic_error, R.string.generic_error_title)

            fun fromException(e: Exception): ResourceSubtitleMessage = fromThrowable(e)
        }
    }
}
