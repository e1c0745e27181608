/*
 * The size of the live captions' text, kept in the app's preferences.
 */
package shared

import org.linphone.settings.OleloPreferences

class FontSizePrefs(private val oleloPreferences: OleloPreferences) {
    var fontSize: Int
        get() = oleloPreferences.captionsFontSize()
        set(value) = oleloPreferences.setCaptionsFontSize(value)
}
