/*
 * A destination of the main navigation graph: draws its screen for the back-stack entry it is
 * shown for.
 */
package common

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

interface ScreenController {
    @Composable
    fun Content(backStackEntry: NavBackStackEntry)
}
