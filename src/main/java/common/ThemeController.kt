/*
 * Applies the stored theme mode to the app's night mode (follow the system, or always light or
 * dark). The Compose screens read the mode themselves when their activity is created.
 */
package common

import androidx.appcompat.app.AppCompatDelegate
import javax.inject.Inject
import org.linphone.settings.OleloPreferences
import org.linphone.settings.OleloThemeMode

class ThemeController @Inject constructor(private val prefs: OleloPreferences) {
    fun applyTheme() {
        AppCompatDelegate.setDefaultNightMode(
            when (prefs.themeMode()) {
                OleloThemeMode.AUTO -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                OleloThemeMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                OleloThemeMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            },
        )
    }
}
