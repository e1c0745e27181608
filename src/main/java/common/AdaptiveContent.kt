/*
 * Shows one of two contents by screen size: the first on phone-sized screens, the second on
 * larger ones.
 */
package common

import androidx.compose.runtime.Composable

@Composable
fun AdaptiveContent(compact: @Composable () -> Unit, regular: @Composable () -> Unit) {
    if (isCompactScreen()) compact() else regular()
}
