/*
 * The routes of the main navigation graph, each with the controller that draws its screen. A
 * route with an argument ({id}) gets it from the back-stack entry it is shown for.
 */
package o

import androidx.navigation.NavBackStackEntry
import com.evrevia.olelo.callerid.CallerIdScreenController
import com.evrevia.olelo.callforwarding.CallForwardingScreenController
import com.evrevia.olelo.changepassword.ChangePasswordScreenController
import com.evrevia.olelo.myaccount.EmergencyAddressScreenController
import com.evrevia.olelo.myaccount.HomeAddressScreenController
import com.evrevia.olelo.myaccount.MyAccountScreenController
import com.evrevia.olelo.scheduledcalls.ScheduledCallsScreenController
import common.ScreenController
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ScreenProvider @Inject constructor() {
    val screens: Map<String, (NavBackStackEntry) -> ScreenController> = linkedMapOf(
        "account" to { _ -> MyAccountScreenController() },
        "home_address" to { _ -> HomeAddressScreenController() },
        "emergency_address" to { _ -> EmergencyAddressScreenController() },
        "change_password" to { _ -> ChangePasswordScreenController() },
        "caller_id" to { _ -> CallerIdScreenController() },
        "call_forwarding" to { _ -> CallForwardingScreenController() },
        "scheduled_calls" to { _ -> ScheduledCallsScreenController() },
    )
}
