package app.core

import android.view.View
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnReceiveContentListener

/**
 * Receives content pasted or dropped into a verification code digit: a text of digits is handed to
 * the callback one digit a string; anything else is left to the view.
 */
class CodeReceiveContentListener : OnReceiveContentListener {
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onReceiveContent(view: View, payload: ContentInfoCompat): ContentInfoCompat? {
        val clip = payload.clip
        val text = buildString {
            for (i in 0 until clip.itemCount) append(clip.getItemAt(i).coerceToText(view.context))
        }.trim()
        if (text.isEmpty() || !text.all { it.isDigit() }) return payload
        callback?.onCodeReceived(text.map { it.toString() }.toTypedArray())
        return null
    }

    interface Callback {
        fun onCodeReceived(commitText: Array<String>)
    }
}
