/*
 * Builds the app's Material3 theme from Palette: fixed light and dark color schemes, a per-mode
 * ExtraTokens set of chat and theme colors, and a cap on font scale. OleloTheme picks the scheme
 * from darkTheme and updates the shared current value in BubbleStyle. It then reports system bar
 * styles through a callback and wraps the content in ClampedFontSize, then the CompositionLocal
 * providers, then MaterialTheme. LocalAnalytics and LocalSnackbarHostState fall back to the
 * values from the private default factories when read where no provider is in scope.
 */
package com.evrevia.olelo.compose.theme

import androidx.activity.SystemBarStyle
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import common.Analytics
import shared.AppShapes
import shared.ExtraTokens
import shared.Palette
import shared.Typography

/** Material3 light color scheme built from [Palette]. */
val LightColorScheme = lightColorScheme(
    primary = Palette.lightPrimary(),
    onPrimary = Palette.lightOnPrimary(),
    primaryContainer = Palette.lightPrimaryContainer(),
    onPrimaryContainer = Palette.lightOnPrimaryContainer(),
    secondary = Palette.lightSecondary(),
    onSecondary = Palette.lightOnSecondary(),
    secondaryContainer = Palette.lightSecondaryContainer(),
    onSecondaryContainer = Palette.lightOnSecondaryContainer(),
    tertiary = Palette.lightTertiary(),
    onTertiary = Palette.lightOnTertiary(),
    tertiaryContainer = Palette.lightTertiaryContainer(),
    onTertiaryContainer = Palette.lightOnTertiaryContainer(),
    error = Palette.lightError(),
    onError = Palette.lightOnError(),
    background = Palette.lightBackground(),
    onBackground = Palette.lightOnBackground(),
    surface = Palette.lightSurface(),
    onSurface = Palette.lightOnSurface(),
    surfaceVariant = Palette.lightSurfaceVariant(),
    onSurfaceVariant = Palette.lightOnSurfaceVariant(),
    outline = Palette.lightOutline(),
    outlineVariant = Palette.lightOutlineVariant(),
    scrim = Palette.lightScrim(),
    inverseSurface = Palette.lightInverseSurface(),
    inverseOnSurface = Palette.lightInverseOnSurface(),
    inversePrimary = Palette.lightInversePrimary(),
    surfaceBright = Palette.lightSurfaceBright(),
    surfaceDim = Palette.lightSurfaceDim(),
    surfaceContainer = Palette.lightSurfaceContainer(),
    surfaceContainerHigh = Palette.lightSurfaceContainerHigh(),
    surfaceContainerHighest = Palette.lightSurfaceContainerHighest(),
    surfaceContainerLow = Palette.lightSurfaceContainerLow(),
    surfaceContainerLowest = Palette.lightSurfaceContainerLowest(),
    errorContainer = Palette.lightErrorContainer(),
    onErrorContainer = Palette.lightOnErrorContainer()
)

/** Material3 dark color scheme built from [Palette]. */
val DarkColorScheme = darkColorScheme(
    primary = Palette.darkPrimary(),
    onPrimary = Palette.darkOnPrimary(),
    primaryContainer = Palette.darkPrimaryContainer(),
    onPrimaryContainer = Palette.darkOnPrimaryContainer(),
    secondary = Palette.darkSecondary(),
    onSecondary = Palette.darkOnSecondary(),
    secondaryContainer = Palette.darkSecondaryContainer(),
    onSecondaryContainer = Palette.darkOnSecondaryContainer(),
    tertiary = Palette.darkTertiary(),
    onTertiary = Palette.darkOnTertiary(),
    tertiaryContainer = Palette.darkTertiaryContainer(),
    onTertiaryContainer = Palette.darkOnTertiaryContainer(),
    error = Palette.darkError(),
    onError = Palette.darkOnError(),
    background = Palette.darkBackground(),
    onBackground = Palette.darkOnBackground(),
    surface = Palette.darkSurface(),
    onSurface = Palette.darkOnSurface(),
    surfaceVariant = Palette.darkSurfaceVariant(),
    onSurfaceVariant = Palette.darkOnSurfaceVariant(),
    outline = Palette.darkOutline(),
    outlineVariant = Palette.darkOutlineVariant(),
    scrim = Palette.darkScrim(),
    inverseSurface = Palette.darkInverseSurface(),
    inverseOnSurface = Palette.darkInverseOnSurface(),
    inversePrimary = Palette.darkInversePrimary(),
    surfaceBright = Palette.darkSurfaceBright(),
    surfaceDim = Palette.darkSurfaceDim(),
    surfaceContainer = Palette.darkSurfaceContainer(),
    surfaceContainerHigh = Palette.darkSurfaceContainerHigh(),
    surfaceContainerHighest = Palette.darkSurfaceContainerHighest(),
    surfaceContainerLow = Palette.darkSurfaceContainerLow(),
    surfaceContainerLowest = Palette.darkSurfaceContainerLowest(),
    errorContainer = Palette.darkErrorContainer(),
    onErrorContainer = Palette.darkOnErrorContainer()
)

/**
 * CompositionLocal holding the [Analytics] instance that [OleloTheme] provides.
 */
val LocalAnalytics = staticCompositionLocalOf { defaultExtraTokens() }

/**
 * App-wide [SnackbarHostState] provided by [OleloTheme].
 */
val LocalSnackbarHostState = staticCompositionLocalOf { createSnackbarHostState() }

/**
 * Caps the font scale seen by [content] at [fontScale]. Below the cap the
 * system font scale applies unchanged.
 *
 * @param fontScale Maximum allowed font scale factor (default 1.2 = 120%).
 */
@Composable
fun ClampedFontSize(
    fontScale: Float = 1.2f,
    content: @Composable () -> Unit
) {
    // Reads the Density in effect at this point so that only the font scale is replaced, while
    // density.density passes through unchanged and dp-based sizes stay as they are.
    val density = LocalDensity.current
    // minOf keeps the smaller of the cap and the system scale: a system scale of 1.5 with the
    // default cap gives 1.2, while a system scale of 0.9 stays 0.9.
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = density.density,
            fontScale = minOf(fontScale, density.fontScale)
        )
    ) {
        // content and everything composed inside it see the replaced Density, so sp text sizes
        // resolve with the capped scale.
        content()
    }
}

/** Default value for [LocalAnalytics]. */
private fun defaultExtraTokens(): Analytics = Analytics

/** Create a new [SnackbarHostState]. */
private fun createSnackbarHostState() = SnackbarHostState()

/**
 * Applies the app theme to content. bubbleStyle is resolved together with darkTheme by
 * BubbleStyle. snackbarState defaults to a remembered instance, which survives recomposition but
 * is created again if this call leaves and re-enters composition. highContrast picks which scheme
 * color becomes the bar scrim.
 */
@Composable
fun OleloTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    bubbleStyle: Int = 0,
    snackbarState: SnackbarHostState = remember { SnackbarHostState() },
    /** Selects which color scheme color is used as the system bar scrim. */
    highContrast: Boolean = true,
    /** Receives the status bar and navigation bar styles when the theme is applied. */
    onSystemBarStylesChanged: (surface: SystemBarStyle, components: SystemBarStyle) -> Unit = { _, _ -> },
    content: @Composable () -> Unit
) {
    // Both schemes are top-level vals built once, so switching modes only swaps which one is used
    // and rebuilds nothing.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    // Only the chat colors depend on darkTheme; the theme and onTheme entries take the same
    // Palette values in both modes. The object is built anew on every recomposition.
    val extraTokens = ExtraTokens(
        chatUserContainer = if (darkTheme) Palette.darkChatUserContainer() else Palette.lightChatUserContainer(),
        chatUserContent = if (darkTheme) Palette.darkChatUserContent() else Palette.lightChatUserContent(),
        chatAssistantContainer = if (darkTheme) Palette.darkChatAssistantContainer() else Palette.lightChatAssistantContainer(),
        chatAssistantContent = if (darkTheme) Palette.darkChatAssistantContent() else Palette.lightChatAssistantContent(),
        chatAssistantBorder = if (darkTheme) Palette.darkChatAssistantBorder() else Palette.lightChatAssistantBorder(),
        themeSurfaceTrue = Palette.themeSurfaceTrue(),
        themeSurfaceLight = Palette.themeSurfaceLight(),
        themeOnSurfaceContrast = Palette.themeOnSurfaceContrast(),
        themeComponentTrue = Palette.themeComponentTrue(),
        themeComponentLight = Palette.themeComponentLight(),
        themeSecondaryContainer = Palette.themeSecondaryContainer(),
        themeOnSecondaryContainer = Palette.themeOnSecondaryContainer(),
        onThemeSurfaceTrue = Palette.onThemeSurfaceTrue(),
        onThemeSurfaceLight = Palette.onThemeSurfaceLight(),
        onThemeComponentTrue = Palette.onThemeComponentTrue()
    )

    // Keep BubbleStyle's current value in sync with the theme.
    val dark = darkTheme
    // let only forwards bubbleStyle; resolve receives it with the dark flag, so the same integer
    // can map to a different style in each mode.
    val style = bubbleStyle.let { BubbleStyle.resolve(it, dark) }
    // Runs directly in the composable body on every recomposition, so the shared current value
    // always reflects the latest call to OleloTheme.
    BubbleStyle.setCurrent(style)

    // Scrim color used for both system bars.
    val barScrim = (if (highContrast) colorScheme.background else colorScheme.surfaceContainer).toArgb()
    // Report the system bar styles for the current theme.
    LaunchedEffect(darkTheme, barScrim, onSystemBarStylesChanged) {
        // The effect is keyed on darkTheme, barScrim and onSystemBarStylesChanged, so it runs again
        // when the mode, the scrim color or the callback changes, and the block uses the current
        // values.
        if (darkTheme) {
            // In dark mode the same scrim-based style is passed for both the status bar and the
            // navigation bar.
            onSystemBarStylesChanged(SystemBarStyle.dark(barScrim), SystemBarStyle.dark(barScrim))
        } else {
            // In light mode the scrim is passed as both arguments of SystemBarStyle.light, and the
            // same style goes to both bars.
            onSystemBarStylesChanged(SystemBarStyle.light(barScrim, barScrim), SystemBarStyle.light(barScrim, barScrim))
        }
    }

    // Uses the default cap of 1.2. Sitting outermost, it makes MaterialTheme and all content see
    // the capped font scale.
    ClampedFontSize {
        // Palette.localThemeTokens() receives the per-mode tokens, and LocalAnalytics receives
        // the Analytics object, the same value its default factory returns. LocalSnackbarHostState
        // receives the caller's or the remembered state, so all descendants share one snackbar
        // host.
        CompositionLocalProvider(
            Palette.localThemeTokens() provides extraTokens,
            LocalAnalytics provides Analytics,
            LocalSnackbarHostState provides snackbarState
        ) {
            // Typography and AppShapes are fixed, so only the color scheme changes with darkTheme.
            MaterialTheme(
                colorScheme = colorScheme,
                typography = Typography,
                shapes = AppShapes,
                content = content
            )
        }
    }
}
