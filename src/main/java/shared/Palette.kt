/*
 * The app's colours: a blue light and dark Material3 scheme, the chat bubble colours of each mode,
 * and the brand ("theme") colours shared by both. OleloTheme builds its schemes and ExtraTokens
 * from these. Text colours keep at least a 4.5:1 contrast on the surfaces they are drawn on.
 */
package shared

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Each function returns a new Color from a fixed ARGB literal. Nothing here reads or changes
 * state, so the values can be called from any thread or composition.
 */
object Palette {
    /**
     * The lambda runs only when no provider is in scope, so a read outside OleloTheme gets the
     * light tokens. Being static, a new provided value recomposes the whole subtree below the
     * provider, not just the readers.
     */
    private val localTokens = staticCompositionLocalOf { lightTokens() }

    /** The CompositionLocal through which OleloTheme provides the current mode's ExtraTokens. */
    fun localThemeTokens(): ProvidableCompositionLocal<ExtraTokens> = localTokens

    /**
     * Every theme and onTheme field comes from the shared brand functions, so only the five chat
     * fields depend on the mode in this set.
     */
    private fun lightTokens() = ExtraTokens(
        chatUserContainer = lightChatUserContainer(),
        chatUserContent = lightChatUserContent(),
        chatAssistantContainer = lightChatAssistantContainer(),
        chatAssistantContent = lightChatAssistantContent(),
        chatAssistantBorder = lightChatAssistantBorder(),
        themeSurfaceTrue = themeSurfaceTrue(),
        themeSurfaceLight = themeSurfaceLight(),
        themeOnSurfaceContrast = themeOnSurfaceContrast(),
        themeComponentTrue = themeComponentTrue(),
        themeComponentLight = themeComponentLight(),
        themeSecondaryContainer = themeSecondaryContainer(),
        themeOnSecondaryContainer = themeOnSecondaryContainer(),
        onThemeSurfaceTrue = onThemeSurfaceTrue(),
        onThemeSurfaceLight = onThemeSurfaceLight(),
        onThemeComponentTrue = onThemeComponentTrue(),
    )

    /**
     * In each pair, X is a fill and onX is the colour drawn on it, so changing one of a pair means
     * checking the other. lightPrimary has the same value as darkInversePrimary, and these should
     * be kept in step.
     */
    fun lightPrimary() = Color(0xFF1B5FA8)
    fun lightOnPrimary() = Color(0xFFFFFFFF)
    fun lightPrimaryContainer() = Color(0xFFD4E3FF)
    fun lightOnPrimaryContainer() = Color(0xFF001C3A)
    fun lightSecondary() = Color(0xFF545F71)
    fun lightOnSecondary() = Color(0xFFFFFFFF)
    fun lightSecondaryContainer() = Color(0xFFD8E3F8)
    fun lightOnSecondaryContainer() = Color(0xFF111C2B)
    fun lightTertiary() = Color(0xFF006A60)
    fun lightOnTertiary() = Color(0xFFFFFFFF)
    fun lightTertiaryContainer() = Color(0xFF9EF2E4)
    fun lightOnTertiaryContainer() = Color(0xFF00201C)
    fun lightError() = Color(0xFFBA1A1A)
    fun lightOnError() = Color(0xFFFFFFFF)
    fun lightErrorContainer() = Color(0xFFFFDAD6)
    fun lightOnErrorContainer() = Color(0xFF410002)
    /**
     * Background and surface have the same value here, as do onBackground and onSurface. The same
     * holds in the dark scheme.
     */
    fun lightBackground() = Color(0xFFFDFBFF)
    fun lightOnBackground() = Color(0xFF1A1C1E)
    fun lightSurface() = Color(0xFFFDFBFF)
    fun lightOnSurface() = Color(0xFF1A1C1E)
    fun lightSurfaceVariant() = Color(0xFFDFE2EB)
    fun lightOnSurfaceVariant() = Color(0xFF43474E)
    fun lightOutline() = Color(0xFF73777F)
    fun lightOutlineVariant() = Color(0xFFC3C6CF)
    /**
     * The scrim has the same value in both modes.
     */
    fun lightScrim() = Color(0xFF000000)
    fun lightInverseSurface() = Color(0xFF2F3033)
    fun lightInverseOnSurface() = Color(0xFFF1F0F4)
    /**
     * Same value as darkPrimary, just as darkInversePrimary matches lightPrimary: each mode's
     * inverse primary is the other mode's primary.
     */
    fun lightInversePrimary() = Color(0xFFA5C8FF)
    /**
     * The five container tones go in order: here Lowest is white and each step up is darker. In
     * the dark scheme Lowest is darkest and each step up is lighter.
     */
    fun lightSurfaceBright() = Color(0xFFF9F9FF)
    fun lightSurfaceDim() = Color(0xFFD9D9E0)
    fun lightSurfaceContainer() = Color(0xFFEDEDF4)
    fun lightSurfaceContainerHigh() = Color(0xFFE7E8EE)
    fun lightSurfaceContainerHighest() = Color(0xFFE2E2E9)
    fun lightSurfaceContainerLow() = Color(0xFFF3F3FA)
    fun lightSurfaceContainerLowest() = Color(0xFFFFFFFF)

    /**
     * The dark scheme mirrors the light one: darkPrimaryContainer pairs with
     * darkOnPrimaryContainer, which has the same value as lightPrimaryContainer.
     */
    fun darkPrimary() = Color(0xFFA5C8FF)
    fun darkOnPrimary() = Color(0xFF00315F)
    fun darkPrimaryContainer() = Color(0xFF004786)
    fun darkOnPrimaryContainer() = Color(0xFFD4E3FF)
    fun darkSecondary() = Color(0xFFBCC7DC)
    fun darkOnSecondary() = Color(0xFF263141)
    fun darkSecondaryContainer() = Color(0xFF3C4758)
    fun darkOnSecondaryContainer() = Color(0xFFD8E3F8)
    fun darkTertiary() = Color(0xFF82D5C8)
    fun darkOnTertiary() = Color(0xFF003731)
    fun darkTertiaryContainer() = Color(0xFF005048)
    fun darkOnTertiaryContainer() = Color(0xFF9EF2E4)
    fun darkError() = Color(0xFFFFB4AB)
    fun darkOnError() = Color(0xFF690005)
    fun darkErrorContainer() = Color(0xFF93000A)
    fun darkOnErrorContainer() = Color(0xFFFFDAD6)
    fun darkBackground() = Color(0xFF1A1C1E)
    fun darkOnBackground() = Color(0xFFE3E2E6)
    fun darkSurface() = Color(0xFF1A1C1E)
    fun darkOnSurface() = Color(0xFFE3E2E6)
    fun darkSurfaceVariant() = Color(0xFF43474E)
    fun darkOnSurfaceVariant() = Color(0xFFC3C6CF)
    fun darkOutline() = Color(0xFF8D9199)
    fun darkOutlineVariant() = Color(0xFF43474E)
    fun darkScrim() = Color(0xFF000000)
    fun darkInverseSurface() = Color(0xFFE3E2E6)
    fun darkInverseOnSurface() = Color(0xFF2F3033)
    fun darkInversePrimary() = Color(0xFF1B5FA8)
    fun darkSurfaceBright() = Color(0xFF37393E)
    fun darkSurfaceDim() = Color(0xFF111318)
    fun darkSurfaceContainer() = Color(0xFF1E2024)
    fun darkSurfaceContainerHigh() = Color(0xFF282A2F)
    fun darkSurfaceContainerHighest() = Color(0xFF33353A)
    fun darkSurfaceContainerLow() = Color(0xFF1A1C20)
    fun darkSurfaceContainerLowest() = Color(0xFF0C0E13)

    /**
     * The bubble colours repeat scheme values as literals rather than calls. Light user colours
     * equal lightPrimaryContainer and lightOnPrimaryContainer. The assistant uses
     * lightSurfaceContainerLow, lightOnSurface and lightOutlineVariant. Dark mode uses the
     * matching dark primary container, surface container, on-surface and outline variant. Changing
     * a scheme colour does not move the bubbles.
     */
    fun lightChatUserContainer() = Color(0xFFD4E3FF)
    fun lightChatUserContent() = Color(0xFF001C3A)
    fun lightChatAssistantContainer() = Color(0xFFF3F3FA)
    fun lightChatAssistantContent() = Color(0xFF1A1C1E)
    fun lightChatAssistantBorder() = Color(0xFFC3C6CF)
    fun darkChatUserContainer() = Color(0xFF004786)
    fun darkChatUserContent() = Color(0xFFD4E3FF)
    fun darkChatAssistantContainer() = Color(0xFF1E2024)
    fun darkChatAssistantContent() = Color(0xFFE3E2E6)
    fun darkChatAssistantBorder() = Color(0xFF43474E)

    /**
     * The brand colours have no dark variants, so dark mode keeps light-scheme values here. The
     * True surface and component equal lightPrimary, SurfaceLight equals lightPrimaryContainer,
     * and ComponentLight equals lightInversePrimary. The secondary container pair equals the light
     * secondary container pair, and onThemeSurfaceLight equals lightOnPrimaryContainer.
     */
    fun themeSurfaceTrue() = Color(0xFF1B5FA8)
    fun themeSurfaceLight() = Color(0xFFD4E3FF)
    fun themeOnSurfaceContrast() = Color(0xFFFFFFFF)
    fun themeComponentTrue() = Color(0xFF1B5FA8)
    fun themeComponentLight() = Color(0xFFA5C8FF)
    fun themeSecondaryContainer() = Color(0xFFD8E3F8)
    fun themeOnSecondaryContainer() = Color(0xFF111C2B)
    fun onThemeSurfaceTrue() = Color(0xFFFFFFFF)
    fun onThemeSurfaceLight() = Color(0xFF001C3A)
    fun onThemeComponentTrue() = Color(0xFFFFFFFF)
}
