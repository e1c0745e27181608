/*
 * Drives the whole app from sign-in to the call history's detail screen, and checks that each
 * action on a finished call reaches the database, a share chooser or the work queue. callMade
 * places a call through the dialer and returns the activity and the call's id. The tests then
 * chain the same steps: open the details from a history row, open the options sheet with more,
 * pick an option, and confirm a dialog with clickText(last = true). Every step waits for its
 * effect with start.waitUntil before the next step, because the screen and the database change
 * asynchronously.
 */
package com.evrevia.olelo.callhistory.details

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.work.ListenableWorker
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.incall.InCallActivity
import com.evrevia.olelo.lifecycle.runEnqueued
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import common.callId
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class CallDetailsFromStartTest {
    @get:Rule
    val start = AppStart()

    /** Signs in, dials [number] on the keypad, waits for the stand-in's captions and hangs up; the call's id. */
    private fun callMade(number: String): Pair<ActivityController<MainComposeActivity>, String> {
        val main = start.signInForCalls()
        start.navigateTo(main, "dialer")
        number.forEach { start.click("key $it") }
        start.click("call button")
        start.follow(InCallActivity::class.java)
        // singleOrNull keeps the wait going while there is no call or more than one call, so it
        // ends only once exactly one call is streaming.
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        // The id is read while the call still exists, because the tests need it after hang-up,
        // when getCalls is empty.
        val callId = LinphoneApi.getCalls().single().callId
        // Waiting for the reply caption makes sure the transcript has content before the call
        // ends.
        start.waitUntil { "Yes, I can read you clearly." in start.texts() }
        start.click("connected call end call button")
        // Returning only after the call list is empty keeps callers from opening the history while
        // the call is still ending.
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
        return main to callId
    }

    /** Clicks the clickable node around the first text that [matches]; [last] takes the last one (a dialog's). */
    private fun clickText(last: Boolean = false, matches: (String) -> Boolean) {
        // A node can carry several Text entries, so a node matches if any one of them matches.
        val holds = { n: SemanticsNode -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { matches(it.text) } }
        start.waitUntil { Windows.nodes().any(holds) }
        // Windows.nodes() lists a dialog's window after the screen behind it, so the last match is
        // the dialog's button, even when the screen shows the same text.
        var node: SemanticsNode = Windows.nodes().let { if (last) it.last(holds) else it.first(holds) }
        // The text usually sits on a child of the clickable element, so parents are walked up to
        // the first node with OnClick. The !! fails the test if the root has none.
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnClick].action?.invoke()
        start.idle(300)
    }

    /** Opens the call's options sheet once it settles (a closing sheet may still be hiding and close it again). */
    private fun more(showing: String = "Rate your call") {
        // The click and the check are retried as one unit: a click that lands while the previous
        // sheet is still closing can close it instead of opening a new one. The default text marks
        // the normal sheet as open.
        start.waitUntil {
            start.click("more")
            start.idle(1000)
            showing in start.texts()
        }
    }

    /**
     * The intent offered by the next chooser the app starts. Robolectric draws no frames, so with [drawn] the
     * windows are drawn meanwhile, as the screen would be (a transcript's image is captured from its drawing).
     */
    private fun sharedIntent(drawn: Boolean = false): Intent {
        // Held outside the lambda because nextStartedActivity removes each intent it returns, so a
        // chooser must be kept the moment it is seen.
        var chooser: Intent? = null
        start.waitUntil {
            // Views of zero width are skipped because a bitmap cannot be created zero wide.
            if (drawn) Windows.views().filter { it.width > 0 }.forEach { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            // Intents that are not choosers are consumed and dropped. The wait ends on the first
            // ACTION_CHOOSER.
            shadowOf(start.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null
        }
        // The chooser carries the actual share intent in EXTRA_INTENT. Either !! fails the test if
        // it is missing.
        return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test
    fun theSavedTranscriptIsShownRatedSharedBlockedUnblockedAndDeleted() {
        // The call id is the key for this call's log, rating and caption rows in the database.
        val (main, callId) = callMade("8085550123")
        val db = CaptionCallDatabase.buildDatabase(start.app)
        start.navigateTo(main, "call_history")
        // The history row shows the number with a dash, so the row is found by substring.
        clickText { "555-0123" in it }
        start.waitUntil { start.route(main) == "call_history/{id}" && "Hello, this is Leilani. Can you read me?" in start.texts() }

        more()
        start.click("Rate your call")
        start.click("4 of 5 stars")
        clickText(last = true) { it == "Save" }
        // The chosen star count is stored as the call log's userRating, so 4 stars reads back as
        // 4.
        start.waitUntil { runBlocking { db.getCallLogDao().getCallLogById(callId) }?.userRating?.toInt() == 4 }

        more()
        start.click("Share with")
        start.click("Share as text")
        val text = sharedIntent().getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is the assertion message, so a failure prints what was shared.
        assertTrue(text, "8085550123" in text && "Yes, I can read you clearly." in text)

        more()
        start.click("Block")
        clickText(last = true) { it == "Block number" }
        // A blocked-number row with no endTsMillis is an active block. The unblock check passes
        // once no row is open, whether the row was closed or removed.
        start.waitUntil { runBlocking { db.getBlockedNumberDao().getAll() }.any { it.endTsMillis == null } }
        more()
        start.click("Unblock")
        start.waitUntil { runBlocking { db.getBlockedNumberDao().getAll() }.none { it.endTsMillis == null } }

        more()
        start.click("Delete transcript?")
        clickText(last = true) { it == "Delete" }
        // Deleting the transcript leaves no caption rows for this call id.
        start.waitUntil { runBlocking { db.getCallCaptionDao().getByCallId(callId) }.isEmpty() }
    }

    /** The screen draws the transcript to bitmaps, which takes Robolectric's native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theTranscriptIsDrawnAndSharedAsAnImage() {
        val (main, _) = callMade("8085550123")
        start.navigateTo(main, "call_history")
        clickText { "555-0123" in it }
        start.waitUntil { "Hello, this is Leilani. Can you read me?" in start.texts() }

        more()
        start.click("Share with")
        start.click("Share as image")
        // Running the share draws the windows until a chooser appears, and the wrapped intent must
        // be typed image/png.
        assertEquals("image/png", sharedIntent(drawn = true).type)
        // The image is written under the cache directory's shared folder and must be non-empty.
        assertTrue(File(start.app.cacheDir, "shared/transcript.png").length() > 0)
        // Share as PDF: Robolectric's native graphics hold no PDF writer (PdfDocument opens closed).
    }

    @Test
    fun aCallerTheNetworkNamesSpamIsLabelledInTheHistoryUntilMarkedNotSpamWhichIsReported() {
        val main = start.signInForCalls()
        // The incoming call's display name is what the history is expected to label "Spam likely".
        LinphoneApi.getCore()!!.receiveCall("\"SPAM?\" <sip:8085550177@sip.example.test>")
        // Declining the call leaves a history entry for it.
        start.declineOnceShown("555-0177")

        start.navigateTo(main, "call_history")
        clickText { it == "Spam likely" }
        start.waitUntil { start.route(main) == "call_history/{id}" }
        // This sheet is recognised by its "Not spam" option, not by the default rating text.
        more(showing = "Not spam")
        start.click("Not spam")
        // startsWith is used because the label can be followed by more text in the same node.
        start.waitUntil { start.texts().none { it.startsWith("Spam likely") } }
        // Marking the number queues a report job whose name holds the number. Running that job
        // must succeed.
        assertEquals(ListenableWorker.Result.success(), (start.app as OleloApplication).runEnqueued("report-number_(808) 555-0177"))
        more()
        // Once the number is marked, the sheet no longer offers "Not spam".
        assertFalse("Not spam" in start.texts())
    }
}
