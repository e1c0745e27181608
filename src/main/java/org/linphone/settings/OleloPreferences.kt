package org.linphone.settings

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's app settings kept in SharedPreferences: theme, caption size and style, haptic
 * feedback, home-screen shortcuts, the last bottom-bar tab and the last call rating given.
 */
@Singleton
class OleloPreferences @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences(TABLE, Context.MODE_PRIVATE)

    fun themeMode(): OleloThemeMode =
        OleloThemeMode.entries.firstOrNull { it.name == prefs.getString(THEME_MODE, null) } ?: OleloThemeMode.AUTO

    fun setThemeMode(mode: OleloThemeMode) = prefs.edit().putString(THEME_MODE, mode.name).apply()

    fun captionsFontSize(): Int = prefs.getInt(CAPTIONS_FONT_SIZE, DEFAULT_CAPTIONS_FONT_SIZE)

    fun setCaptionsFontSize(size: Int) = prefs.edit().putInt(CAPTIONS_FONT_SIZE, size).apply()

    /** The caption bubble style as stored (the theme resolves it for light or dark). */
    fun captionStyle(): Int = prefs.getInt(CAPTION_STYLE, 0)

    fun setCaptionStyle(style: Int) = prefs.edit().putInt(CAPTION_STYLE, style).apply()

    fun isHapticFeedbackEnabled(): Boolean = prefs.getBoolean(HAPTIC_FEEDBACK, true)

    fun setHapticFeedbackEnabled(enabled: Boolean) = prefs.edit().putBoolean(HAPTIC_FEEDBACK, enabled).apply()

    /** The contact ids pinned to the home screen, in pinning order. */
    fun shortcutIds(): List<String> =
        prefs.getString(SHORTCUT_IDS, null)?.split(',')?.filter { it.isNotEmpty() } ?: emptyList()

    fun setShortcutIds(ids: Set<String>) = prefs.edit().putString(SHORTCUT_IDS, ids.joinToString(",")).apply()

    fun selectedBottomItem(): Int = prefs.getInt(SELECTED_BOTTOM_ITEM, -1)

    fun setSelectedBottomItem(id: Int) = prefs.edit().putInt(SELECTED_BOTTOM_ITEM, id).apply()

    /** The rating the call rating dialog starts from. */
    fun ratingValue(): Int = prefs.getInt(RATING_VALUE, 0)

    companion object {
        private const val TABLE = "olelo_preferences"
        private const val THEME_MODE = "theme_mode"
        private const val CAPTIONS_FONT_SIZE = "captions_font_size"
        private const val CAPTION_STYLE = "caption_style"
        private const val HAPTIC_FEEDBACK = "haptic_feedback"
        private const val SHORTCUT_IDS = "shortcut_ids"
        private const val SELECTED_BOTTOM_ITEM = "selected_bottom_item"
        private const val RATING_VALUE = "rating_value"
        const val DEFAULT_CAPTIONS_FONT_SIZE = 22
    }
}
