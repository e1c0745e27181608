/*
 * Draws one of three layouts by the window: phone-sized screens get compactPortrait whatever the
 * orientation; larger ones get expandedLandscape when wider than tall, else expandedPortrait.
 */
package common

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

@Composable
fun AdaptiveLayout(
    compactPortrait: @Composable () -> Unit,
    expandedLandscape: @Composable () -> Unit,
    expandedPortrait: @Composable () -> Unit,
) {
    val configuration = LocalConfiguration.current
    when {
        isCompactScreen() -> compactPortrait()
        configuration.screenWidthDp > configuration.screenHeightDp -> expandedLandscape()
        else -> expandedPortrait()
    }
}
