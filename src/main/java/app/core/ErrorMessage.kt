package app.core

import androidx.annotation.StringRes

/**
 * An error to show the user: a string resource, a text (as the backend sent it), or a title
 * resource with a subtitle resource. MessageTextKt turns it into the dialog's texts.
 */
sealed class ErrorMessage {
    data class ResourceMessage(@StringRes val resId: Int) : ErrorMessage()

    data class TextMessage(val text: String) : ErrorMessage()

    data class ResourceSubtitleMessage(@StringRes val titleResId: Int, @StringRes val subtitleResId: Int) : ErrorMessage()
}
