/*
 * The routes of the main navigation graph, each with the controller that draws its screen. A
 * route with an argument ({id}) gets it from the back-stack entry it is shown for.
 */
package o

import androidx.navigation.NavBackStackEntry
import com.evrevia.olelo.about.AboutPageScreenController
import com.evrevia.olelo.about.AboutScreenController
import com.evrevia.olelo.appstatus.AppHealthScreenController
import com.evrevia.olelo.block.BlockedNumbersScreenController
import com.evrevia.olelo.callhistory.details.CallLogScreenController
import com.evrevia.olelo.callhistory.list.CallLogListScreenController
import com.evrevia.olelo.callerid.CallerIdScreenController
import com.evrevia.olelo.callforwarding.CallForwardingScreenController
import com.evrevia.olelo.changepassword.ChangePasswordScreenController
import com.evrevia.olelo.contacts.ui.details.ContactDetailsScreenController
import com.evrevia.olelo.contacts.ui.list.ContactListScreenController
import com.evrevia.olelo.dialer.DialerScreenController
import com.evrevia.olelo.home.HomeScreenController
import com.evrevia.olelo.myaccount.DeactivateAccountScreenController
import com.evrevia.olelo.myaccount.EmergencyAddressScreenController
import com.evrevia.olelo.myaccount.HomeAddressScreenController
import com.evrevia.olelo.myaccount.MyAccountScreenController
import com.evrevia.olelo.scheduledcalls.ScheduledCallsScreenController
import com.evrevia.olelo.settings.SettingsScreenController
import com.evrevia.olelo.voicemail.list.VoicemailListScreenController
import common.ScreenController
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance serves the whole graph. The map is built once, but each lambda creates a new
 * controller every time it is invoked, so a controller lives only as long as its caller keeps it.
 */
@Singleton
class ScreenProvider @Inject constructor() {
    /**
     * linkedMapOf keeps insertion order, so routes come out in the order written here. Each key is
     * a route pattern with its placeholder, and the lambda reads that argument as a string from
     * the back-stack entry. For contacts/{id}, "42" gives 42L, while a missing or non-numeric id
     * such as "abc" gives -1L. For call_history/{id}, a missing id becomes an empty string. The
     * about/{url} controller receives nothing from the entry.
     */
    val screens: Map<String, (NavBackStackEntry) -> ScreenController> = linkedMapOf(
        "home" to { HomeScreenController() },
        "voicemail" to { VoicemailListScreenController() },
        "call_history" to { CallLogListScreenController() },
        "contacts" to { ContactListScreenController() },
        "contacts/{id}" to { entry -> ContactDetailsScreenController(entry.arguments?.getString("id")?.toLongOrNull() ?: -1L) },
        "call_history/{id}" to { entry -> CallLogScreenController(entry.arguments?.getString("id").orEmpty()) },
        "account" to { MyAccountScreenController() },
        "home_address" to { HomeAddressScreenController() },
        "emergency_address" to { EmergencyAddressScreenController() },
        "account_deactivation" to { DeactivateAccountScreenController() },
        "change_password" to { ChangePasswordScreenController() },
        "scheduled_calls" to { ScheduledCallsScreenController() },
        "caller_id" to { CallerIdScreenController() },
        "call_forwarding" to { CallForwardingScreenController() },
        "blocked_numbers" to { BlockedNumbersScreenController() },
        "about" to { AboutScreenController() },
        "about/{url}" to { AboutPageScreenController() },
        "settings" to { SettingsScreenController() },
        "app_health" to { AppHealthScreenController() },
        "dialer" to { DialerScreenController() },
    )
}
