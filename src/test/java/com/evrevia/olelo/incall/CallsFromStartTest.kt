/*
 * Drives calls from the app's start: the AppStart rule signs in, taps views by their descriptions
 * or texts, follows newly started activities and waits, while LinphoneApi exposes the live calls
 * and their logs. Outgoing calls go through the dialer's keypad. Incoming ones ring on the core
 * and are handled through the in-call screen or the pending intents of the notifications the app
 * posts. Each test polls for call state, shown text or stored rows instead of asserting at once,
 * because the engine, the screens and the database update asynchronously.
 */
package com.evrevia.olelo.incall

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import com.evrevia.olelo.R
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.goOnline
import common.callId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CallsFromStartTest {
    @get:Rule
    val start = AppStart()

    /** Dials [number] on the dialer's keypad and follows its in-call screen. */
    private fun dialOnKeypad(main: ActivityController<MainComposeActivity>, number: String) {
        // Each digit is its own tap, found by its description, so "8085550123" becomes ten taps
        // from "key 8" to "key 3".
        start.navigateTo(main, "dialer")
        number.forEach { start.click("key $it") }
        start.click("call button")
        start.follow(InCallActivity::class.java)
    }

    /** Dials [number] and waits on its in-call screen until the call connects. */
    private fun dial(main: ActivityController<MainComposeActivity>, number: String): Call {
        dialOnKeypad(main, number)
        // singleOrNull is null with no call or with two, so the wait ends only when exactly one
        // call has reached StreamsRunning.
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        return LinphoneApi.getCalls().single()
    }

    @Test
    fun dialledNumberFailsOfflineConnectsOnRetryShowsTheStandInsCaptionsThatThenLieInTheDatabaseAndIsMuted() {
        // With the device offline the engine can't reach the network: the call fails, and its screen says so.
        val main = start.signInForCalls()
        goOnline(start.app, false)
        dialOnKeypad(main, "8085550123")
        start.waitUntil { start.app.getString(R.string.call_disconnected) in start.texts() }
        // The newest call log records the failed attempt with protocol code 503.
        assertEquals(503, LinphoneApi.getCallLogs2().first().errorInfo.protocolCode)
        // The device is back online before Retry, so the second attempt from the same screen can
        // connect.
        goOnline(start.app)
        start.click(start.app.getString(R.string.retry))
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        val call = LinphoneApi.getCalls().single()
        // Retry redials the same number, checked on the connected call's remote user part.
        assertEquals("8085550123", call.remoteAddress.username)
        start.waitUntil { "Yes, I can read you clearly." in start.texts() }
        assertTrue("Hello, this is Leilani. Can you read me?" in start.texts())
        start.click("connected call mute button")
        // Muting is checked on the engine's call, not on the button, since the flag changes
        // asynchronously.
        start.waitUntil { call.microphoneMuted }

        val dao = CaptionCallDatabase.buildDatabase(start.app).getCallCaptionDao()
        // Caption rows are written asynchronously, so the test polls until six are stored under
        // the call's id.
        start.waitUntil { runBlocking { dao.getByCallId(call.callId) }.size == 6 }
    }

    /** The action [action] of the incoming-call notification the app posts for [number] (named in its title), once posted. */
    private fun ringingAction(number: String, action: String): PendingIntent {
        val notifications = shadowOf(start.app.getSystemService(NotificationManager::class.java))
        var found: PendingIntent? = null
        start.waitUntil {
            // Recomputed on each poll: notifications whose title holds the number, then their
            // decline and answer pending intents from the extras, then the first whose saved
            // intent carries the wanted action.
            found = notifications.allNotifications
                .filter { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.contains(number) == true }
                .flatMap { listOf(Notification.EXTRA_DECLINE_INTENT, Notification.EXTRA_ANSWER_INTENT).mapNotNull { key -> it.extras.getParcelable(key, PendingIntent::class.java) } }
                .firstOrNull { shadowOf(it).savedIntent.action == action }
            // found is set inside the polled block, so when the wait ends it holds the match that
            // ended it, and the !! below holds.
            found != null
        }
        return found!!
    }

    @Test
    fun incomingCallFromANonContactIsLabelledSpamLikelyAnsweredAndEndedAndAnotherDeclinedFromTheirNotifications() {
        start.signInForCalls()
        LinphoneApi.getCore()!!.receiveCall("sip:8085550199@sip.example.test")
        // The controller of the ringing call's screen is kept so the answer intent can be handed
        // to it later.
        val inCall = start.follow(InCallActivity::class.java)
        val openInCall = ringingAction("8085550199", "com.captioncall.ANSWER_CALL_ACTION")
        // A caller who is no contact is labelled as its notification labels it.
        start.waitUntil { start.texts().any { it.startsWith("Spam likely") } }
        // The notification's answer action reaches the ringing call's in-call screen (as the host hands a single-top
        // activity its intent), which answers the call it names.
        openInCall.send()
        // start.started picks, by its action, the intent that sending the answer action started.
        inCall.newIntent(start.started { it.action == "com.captioncall.ANSWER_CALL_ACTION" })
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        // Ending from the connected screen leaves no call, so the next ringing call is the only
        // one.
        start.click("connected call end call button")
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }

        LinphoneApi.getCore()!!.receiveCall("sip:8085550198@sip.example.test")
        ringingAction("8085550198", "com.captioncall.DECLINE_CALL_ACTION").send()
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
        // first() is the newest log: after an answered call and a declined one, it must be the
        // declined call.
        assertEquals(Call.Status.Declined, LinphoneApi.getCallLogs2().first().status)
    }

    @Test
    fun aSecondCallRingingInOverAConnectedOneTakesTheScreen() {
        start.signInForCalls()
        LinphoneApi.getCore()!!.receiveCall("sip:8085550199@sip.example.test")
        start.follow(InCallActivity::class.java)
        // The number is shown formatted, as in "(808) 555-0199", so only its last four digits are
        // looked for.
        start.waitUntil { start.texts().any { "0199" in it } }
        start.click("answer call button")
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }

        // A second call rings while the first is still connected.
        LinphoneApi.getCore()!!.receiveCall("sip:8085550198@sip.example.test")
        // Its digits appearing on screen show that the second call's screen took the front.
        start.waitUntil { start.texts().any { "0198" in it } }
    }

    @Test
    fun hangUpEndsTheCallAndLeavesItsLogShownInTheHistory() {
        val main = start.signInForCalls()
        // dial returns only once the call is streaming, so the hang-up below acts on a connected
        // call.
        val call = dial(main, "8085550123")
        start.click("connected call end call button")
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
        assertEquals(Call.Status.Success, LinphoneApi.getCallLogs2().first().status)

        start.navigateTo(main, "call_history")
        // History shows the number formatted, so "8085550123" is looked for as "555-0123".
        start.waitUntil { start.texts().any { "555-0123" in it } }
        val logs = CaptionCallDatabase.buildDatabase(start.app).getCallLogDao()
        // The log's end timestamp is written after the engine drops the call, so it is polled for.
        start.waitUntil { runBlocking { logs.getCallLogById(call.callId) }?.endTsMillis != null }

        // A number tapped in another app: the host resolves its tel: link to the running main screen, whose dialer calls it.
        main.newIntent(start.resolve(Intent(Intent.ACTION_VIEW, Uri.parse("tel:8085550124"))))
        start.callConnectsAndEnds("8085550124")
    }

    @Test
    fun theCallNotificationsHangUpActionEndsTheCall() {
        dial(start.signInForCalls(), "8085550123")
        val notifications = shadowOf(start.app.getSystemService(NotificationManager::class.java))
        // A lambda rather than a value, so each poll rereads the posted notifications; a
        // notification without actions gives an empty list.
        val hangUp = { notifications.allNotifications.flatMap { it.actions.orEmpty().asList() }.map { it.actionIntent }
            .firstOrNull { shadowOf(it).savedIntent.action == "com.captioncall.HANGUP_CALL_ACTION" } }
        start.waitUntil { hangUp() != null }
        hangUp()!!.send()
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
    }
}
