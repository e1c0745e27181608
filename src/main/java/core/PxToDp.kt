/*
 * Converts a length in pixels to dp at the current density.
 */
package core

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun pxToDp(px: Int): Dp = with(LocalDensity.current) { px.toDp() }
