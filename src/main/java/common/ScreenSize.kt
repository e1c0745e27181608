/*
 * Size class of the device's screen.
 */
package common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration

/** True on phone-sized screens: the smallest width is under 600dp, whatever the orientation. */
@Composable
@ReadOnlyComposable
fun isCompactScreen(): Boolean = LocalConfiguration.current.smallestScreenWidthDp < 600
