/*
 * The routes of the main navigation graph, each with the controller that draws its screen. A
 * route with an argument ({id}) gets it from the back-stack entry it is shown for.
 */
package o

import androidx.navigation.NavBackStackEntry
import common.ScreenController
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ScreenProvider @Inject constructor() {
    val screens: Map<String, (NavBackStackEntry) -> ScreenController> = linkedMapOf(
    )
}
