/*
 * The app's names for the current theme's colours, text styles and shapes, read from the
 * MaterialTheme that OleloTheme sets up. colors names the roles the screens draw with (screen
 * background, primary text, accent, favourites, danger, ...); typography names the app's four
 * text styles.
 */
package common

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Each getter reads MaterialTheme, so it works only inside composition. colors, current and
 * currentColors each build a new AppColors from the same scheme, and typography builds a new
 * AppTypography on every read.
 */
object ThemeAccess {
    val colors: AppColors
        @Composable
        @ReadOnlyComposable
        get() = AppColors(MaterialTheme.colorScheme)

    /** The same as colors. */
    val current: AppColors
        @Composable
        @ReadOnlyComposable
        get() = colors

    @Composable
    @ReadOnlyComposable
    fun currentColors(): AppColors = colors

    /**
     * The raw Material scheme, for roles that AppColors does not name.
     */
    val colorScheme: ColorScheme
        @Composable
        @ReadOnlyComposable
        get() = MaterialTheme.colorScheme

    val shapes: Shapes
        @Composable
        @ReadOnlyComposable
        get() = MaterialTheme.shapes

    val typography: AppTypography
        @Composable
        @ReadOnlyComposable
        get() = AppTypography(MaterialTheme.typography)
}

/**
 * Copies its colours from the scheme when built. Some names share one role: primaryText is
 * onSurface, accent is primary, and both screen background functions return background.
 */
@Immutable
class AppColors(scheme: ColorScheme) {
    val background: Color = scheme.background
    val onBackground: Color = scheme.onBackground
    val surface: Color = scheme.surface
    val onSurface: Color = scheme.onSurface
    val surfaceVariant: Color = scheme.surfaceVariant
    val primary: Color = scheme.primary
    val primaryText: Color = scheme.onSurface
    val accent: Color = scheme.primary
    val favoriteBackground: Color = scheme.secondaryContainer
    val highlight: Color = scheme.primaryContainer
    /**
     * copy replaces the scrim's alpha, so the overlay is always 60% opaque, whatever alpha the
     * scheme gives the scrim.
     */
    val overlay: Color = scheme.scrim.copy(alpha = 0.6f)
    val dangerContainer: Color = scheme.errorContainer
    val ratingInactive: Color = scheme.outlineVariant

    fun screenBackground(): Color = background

    fun screenBackgroundColor(): Color = background
}

/**
 * header and labelEmphasized are the Material styles with only their weight changed to bold; body
 * and label are taken unchanged.
 */
@Immutable
class AppTypography(typography: androidx.compose.material3.Typography) {
    val body: TextStyle = typography.bodyLarge
    val header: TextStyle = typography.titleMedium.copy(fontWeight = FontWeight.Bold)
    val label: TextStyle = typography.labelLarge
    val labelEmphasized: TextStyle = typography.labelLarge.copy(fontWeight = FontWeight.Bold)
}
