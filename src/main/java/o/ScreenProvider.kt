/*
 * The routes of the main navigation graph, each with the controller that draws its screen. A
 * route with an argument ({id}) gets it from the back-stack entry it is shown for.
 */
package o

import androidx.navigation.NavBackStackEntry
import com.evrevia.olelo.callerid.CallerIdScreenController
import com.evrevia.olelo.callforwarding.CallForwardingScreenController
import com.evrevia.olelo.changepassword.ChangePasswordScreenController
import com.evrevia.olelo.scheduledcalls.ScheduledCallsScreenController
import common.ScreenController
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ScreenProvider @Inject constructor() {
    val screens: Map<String, (NavBackStackEntry) -> ScreenController> = linkedMapOf(
        "change_password" to { ChangePasswordScreenController() },
        "scheduled_calls" to { ScheduledCallsScreenController() },
        "caller_id" to { CallerIdScreenController() },
        "call_forwarding" to { CallForwardingScreenController() },
    )
}
