/*
 * Checks that Analytics holds back events until start is called. It also checks that a tracked tap
 * reaches Firebase Analytics as a ui_button_tapped event carrying its view, name, category and
 * funnel. Sent events are read back from Robolectric's log under the FirebaseAnalytics tag.
 */
package common

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsTest {
    /**
     * Only lines beginning "event " count, so other output under that tag is ignored.
     */
    private fun sentEvents() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("event ") }

    @Test
    fun eventsReachFirebaseOnlyAfterStartAndTapsCarryTheirViewAndFunnel() {
        // Analytics is process-wide: an earlier test's app may have started it.
        Analytics::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(Analytics, false)
        val context = ApplicationProvider.getApplicationContext<Application>()
        // As the application starts it (the options are the app's resources); an earlier test's app may have.
        FirebaseApp.initializeApp(context)

        Analytics.logEvent("sign_up")
        // Logged before start, the event is not sent.
        assertTrue(sentEvents().isEmpty())

        Analytics.start()
        Analytics.trackClick("enter address", "save", "signup", 5, category = "home")

        // single also proves the sign_up logged earlier was not sent once Analytics started.
        val event = sentEvents().single()
        assertTrue(event, event.startsWith("event ui_button_tapped "))
        for (param in listOf("view_name=enter address", "name=save", "view_type=home", "funnel_name=signup", "funnel_step=5")) {
            assertTrue("$param in $event", event.contains(param))
        }
        // No parent view was passed, so that parameter must be absent.
        assertEquals(false, event.contains("parent_view_name"))
    }
}
