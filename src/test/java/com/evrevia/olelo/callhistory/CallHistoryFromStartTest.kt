/*
 * Places a call and lets an incoming one ring out in the running app, then checks the history
 * screen. Both calls must be listed, and visiting the screen must clear the missed-call badge on
 * the History tab. Search must narrow the list, and a long-press delete must remove the missed
 * call from both the screen and the database. Screen content is read from the Compose semantics of
 * every window. History rows are recognised by the number prefix they share, and the helpers climb
 * from a text node to the ancestor that carries the action.
 */
package com.evrevia.olelo.callhistory

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.domain.toData
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.incall.InCallActivity
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallHistoryFromStartTest {
    @get:Rule
    val start = AppStart()

    /**
     * Both numbers in this test start with this prefix, so any text starting with it counts as a
     * history row.
     */
    private fun entries(): List<String> = start.texts().filter { it.startsWith("80855501") }

    /**
     * Assumes the first node that accepts text is the search box.
     */
    private fun search(text: String) =
        Windows.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))

    /** The texts the bottom bar's tab [label] shows besides its label (its badge). */
    private fun badge(label: String): List<String> {
        val nodes = Windows.nodes()
        // Finds the tab by its label text, then climbs to the clickable ancestor that is the tab
        // itself.
        var tab = nodes.first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
        while (tab.config.getOrNull(SemanticsActions.OnClick) == null) tab = tab.parent!!
        // Collects the text of every node under the tab and removes the label: a badge of 1 yields
        // ["1"], and no badge yields an empty list.
        return nodes.filter { n -> generateSequence(n) { it.parent }.any { it.id == tab.id } }
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } } - label
    }

    private fun longPress(prefix: String) {
        var node = Windows.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith(prefix) } }
        // Climbs to the ancestor that accepts a long press, throwing at the root if none does.
        while (node.config.getOrNull(SemanticsActions.OnLongClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnLongClick].action?.invoke()
        start.idle(100)
    }

    @Test
    fun placedAndMissedCallsAreListedSearchedAndDeletedAndTheMissedBadgeResets() {
        val main = start.signInForCalls()
        start.navigateTo(main, "dialer")
        "8085550123".forEach { start.click("key $it") }
        start.click("call button")
        start.follow(InCallActivity::class.java)
        // The call is ended only once it is streaming.
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        start.click("connected call end call button")
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
        // A call that rings out unanswered is missed.
        LinphoneApi.getCore()!!.receiveCall("sip:8085550199@sip.example.test")
        start.follow(InCallActivity::class.java)
        // Idling this long lets the incoming call go unanswered until it ends, which the next line
        // waits for.
        start.idle(31_000)
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
        // The caller is none of the device's contacts: its missed-call notification labels it likely spam.
        val notifications = shadowOf(start.app.getSystemService(NotificationManager::class.java))
        start.waitUntil {
            notifications.allNotifications.any {
                it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Missed call" && "Spam likely" in it.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
            }
        }
        start.navigateTo(main, "dialer")
        // While another screen is open, the missed call shows as a badge of 1 on the History tab.
        start.waitUntil { badge("History") == listOf("1") }

        start.navigateTo(main, "call_history")
        start.waitUntil { entries().size == 2 }
        // Opening the history clears the badge.
        start.waitUntil { badge("History").isEmpty() }

        search("0199")
        // Searching "0199" leaves only the missed call.
        start.waitUntil { entries().size == 1 && entries().single().startsWith("8085550199") }

        // The missed call is deleted from the searched list; the placed call stays.
        longPress("8085550199")
        // Picks the delete item offered after the long press, found by the app's own string.
        start.click(start.app.getString(R.string.delete))
        start.waitUntil { entries().isEmpty() }
        // A separate database handle reads the stored logs, so the deletion is checked in storage
        // as well as on screen.
        val rows = runBlocking { CaptionCallDatabase.buildDatabase(start.app).getCallLogDao().getRecentCallLogs(10) }
        assertEquals(listOf("8085550123"), rows.map { it.toData().remoteNumber })
        search("")
        // Clearing the search shows the placed call that remains.
        start.waitUntil { entries().size == 1 && entries().single().startsWith("8085550123") }
    }
}
