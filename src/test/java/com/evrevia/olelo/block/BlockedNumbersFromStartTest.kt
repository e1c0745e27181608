/*
 * Runs the full app to block a number and then has the engine receive a call from it. The call
 * must be declined and the in-call screen must not open. After the number is unblocked by swiping
 * its row, the same call rings through. The helpers act on Compose semantics nodes across all
 * windows: they wait until a matching node exists, then invoke its action or send touch events to
 * the activity's decor view, idling after each step.
 */
package com.evrevia.olelo.block

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.evrevia.olelo.incall.InCallActivity
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BlockedNumbersFromStartTest {
    @get:Rule
    val start = AppStart()

    @Test
    fun aBlockedNumbersCallIsDeclinedUntilItIsUnblockedBySwipe() {
        val main = start.signInForCalls()
        dismissPrompts()

        start.navigateTo(main, "blocked_numbers")
        start.click("Add a number")
        typeNumber("8085550188")
        clickButton("Block")
        // The blocked number may show in either of two formats, so both are accepted.
        start.waitUntil { "(808) 555-0188" in start.texts() || "808-555-0188" in start.texts() }

        LinphoneApi.getCore()!!.receiveCall("sip:8085550188@sip.example.test")
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
        // The call ends on its own, and its log entry must show Declined.
        assertEquals(Call.Status.Declined, LinphoneApi.getCallLogs2().first().status)
        // The next started activity, if there is one, must not be the in-call screen.
        assertNull(shadowOf(start.app).peekNextStartedActivity()?.takeIf { it.component?.className == InCallActivity::class.java.name })

        swipeLeft(main, "swipe to unblock")
        clickButton("Unblock")
        start.waitUntil { "You have not blocked any numbers." in start.texts() }

        LinphoneApi.getCore()!!.receiveCall("sip:8085550188@sip.example.test")
        // Once unblocked, the call must reach the screen, where declineOnceShown rejects it by its
        // shown digits.
        start.declineOnceShown("555-0188")
    }

    /** Answers the home screen's two prompts (caller ID is off, call forwarding is off) with "Not now", as they come. */
    private fun dismissPrompts() {
        // The prompts may come in either order; each one leaves the set when its text is seen, and
        // the loop ends once both are answered.
        val prompts = mutableSetOf("Show your mobile number", "Get your mobile calls here")
        while (prompts.isNotEmpty()) {
            start.waitUntil { start.texts().any { it in prompts } }
            prompts -= start.texts().first { it in prompts }
            // The first clickable "Not now" found is clicked, which is assumed to belong to the
            // prompt just seen.
            clickButton("Not now")
        }
    }

    /** Types into the one text field on screen (the block dialog's). */
    private fun typeNumber(number: String) {
        start.waitUntil { Windows.nodes().any { SemanticsActions.SetText in it.config } }
        // SetText replaces the field's whole content with the number.
        Windows.nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(number))
        start.idle(100)
    }

    /** Clicks the button labelled [text] (a dialog's title may hold the same text). */
    private fun clickButton(text: String) {
        // Climbs from a text node to the nearest ancestor that has a click action. Text with no
        // clickable ancestor, such as a plain title, yields null and is skipped.
        fun SemanticsNode.clickable(): SemanticsNode? = if (SemanticsActions.OnClick in config) this else parent?.clickable()
        start.waitUntil { Windows.nodes().any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } && n.clickable() != null } }
        Windows.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } && n.clickable() != null }
            .clickable()!!.config[SemanticsActions.OnClick].action?.invoke()
        start.idle(100)
    }

    /** Drags the node described by [description] from its right edge to past its left, as a finger does. */
    private fun swipeLeft(main: ActivityController<MainComposeActivity>, description: String) {
        start.waitUntil { Windows.nodes().any { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } }
        val bounds = Windows.nodes().first { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }.boundsInWindow
        // Touches go to the decor view in window coordinates, the same space as boundsInWindow.
        val view = main.get().window.decorView
        val y = bounds.center.y
        // All events share one down time, and their event times step 16 ms apart from it.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, at: Long) {
            // The last argument is the meta state, left at 0.
            val event = MotionEvent.obtain(down, at, action, x, y, 0)
            view.dispatchTouchEvent(event)
            // Each obtained event is recycled after it is dispatched, and idling lets the gesture
            // code react.
            event.recycle()
            start.idle(100)
        }
        // Starts 2 px inside the right edge, then makes ten moves, each a tenth of the width
        // further left. For a row spanning x 0 to 400, the moves go from 358 at 16 ms down to -2
        // at 160 ms.
        send(MotionEvent.ACTION_DOWN, bounds.right - 2, down)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, bounds.right - 2 - it * bounds.width / 10, down + it * 16) }
        // Lifts 2 px inside the left edge at 176 ms, one step after the last move.
        send(MotionEvent.ACTION_UP, bounds.left + 2, down + 176)
    }
}
