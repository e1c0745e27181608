/*
 * Colours the Material scheme has no slot for: the caption chat bubbles of the user and of the
 * other party, and the brand surfaces and components. OleloTheme builds one per mode.
 */
package shared

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class ExtraTokens(
    val chatUserContainer: Color,
    val chatUserContent: Color,
    val chatAssistantContainer: Color,
    val chatAssistantContent: Color,
    val chatAssistantBorder: Color,
    val themeSurfaceTrue: Color,
    val themeSurfaceLight: Color,
    val themeOnSurfaceContrast: Color,
    val themeComponentTrue: Color,
    val themeComponentLight: Color,
    val themeSecondaryContainer: Color,
    val themeOnSecondaryContainer: Color,
    val onThemeSurfaceTrue: Color,
    val onThemeSurfaceLight: Color,
    val onThemeComponentTrue: Color,
)
