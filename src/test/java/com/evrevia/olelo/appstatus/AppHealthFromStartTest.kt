/*
 * Starts the whole app through the AppStart rule, signs in, opens the app health screen, and then
 * clicks its rows to check where each one leads. clickRow waits until a node with that exact
 * content description exists in any window's semantics tree. It then calls the node's click action
 * directly and idles.
 */
package com.evrevia.olelo.appstatus

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppHealthFromStartTest {
    @get:Rule
    val start = AppStart()

    /** Clicks the app health row described by [description] (the drawer holds some of the same words). */
    private fun clickRow(description: String) {
        // The description list must match exactly, so a drawer item that only contains the same
        // words is not picked.
        start.waitUntil { Windows.nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(description) } }
        Windows.nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(description) }
            .config[SemanticsActions.OnClick].action?.invoke()
        // Idling lets the click take effect before the route or logs are read.
        start.idle()
    }

    @Test
    fun theChecksShowAndTheirLinksLeadToCallerIdCallForwardingAndHelp() {
        val main = start.signIn()
        start.navigateTo(main, "app_health")
        // The rows are clicked only once the screen's summary text has appeared.
        start.waitUntil { "Everything is working" in start.texts() }

        // A new account has no caller ID yet.
        clickRow("Caller ID is off: set it up")
        // The caller ID row leads to the caller_id route; the test returns to app_health before
        // each next row.
        assertEquals("caller_id", start.route(main))
        start.navigateTo(main, "app_health")
        clickRow("Call forwarding")
        assertEquals("call_forwarding", start.route(main))
        start.navigateTo(main, "app_health")
        clickRow("Need more help?")
        // The help row leaves no route to compare, so its effect is read from a log line under
        // that tag.
        assertTrue(ShadowLog.getLogsForTag("Intercom").any { it.msg.startsWith("present Home") })
    }
}
