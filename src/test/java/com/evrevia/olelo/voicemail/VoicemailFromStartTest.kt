/*
 * Runs voicemail end to end through the AppStart rule. The tests cover listing, opening, playing,
 * calling back and deleting a backend message, a push whose notification opens the list, and
 * dialing voicemail from the keypad. Each step waits on visible text, log lines, cache files or
 * the backend's own records read through held(). Work the app enqueues is run by name with
 * runEnqueued, and its success is asserted.
 */
package com.evrevia.olelo.voicemail

import android.app.Notification
import android.app.NotificationManager
import androidx.work.ListenableWorker
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.lifecycle.runEnqueued
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.notifications.OleloFirebaseMessagingService
import com.evrevia.olelo.testing.AppStart
import java.io.File
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VoicemailFromStartTest {
    /**
     * The rule supplies the app, backend, sign-in, navigation, clicking and waiting helpers every
     * test here uses.
     */
    @get:Rule
    val start = AppStart()

    /** The messages the backend stand-in holds for the signed-in account. */
    private fun held() = runBlocking { AzureApiFactory(start.backend.builder).create().getVoicemails().body()!! }

    @Test
    fun theBackendsMessagesAreListedPlayedCalledBackAndDeleted() {
        val main = start.signInForCalls()
        start.navigateTo(main, "voicemail")
        start.waitUntil { "2 new voicemails" in start.texts() }
        assertEquals("voicemail", start.route(main))
        // Found by caller number on the backend; its id names both the cached audio file and the
        // deletion work.
        val leilani = held().first { it.from == "18085550123" }

        // Opening a message downloads its audio into the cache; play runs it on the engine's player.
        start.click("Leilani Kahale")
        val audio = File(start.app.cacheDir, leilani.id)
        // Both must hold: the audio is cached under the message id, and the backend no longer
        // marks the message new, so opening it marks it read.
        start.waitUntil { audio.exists() && held().none { it.id == leilani.id && it.isNew } }
        start.click("Play")
        start.waitUntil { ShadowLog.getLogs().any { "[audio-player] playing from" in it.msg } }

        start.click("Call")
        start.callConnectsAndEnds("18085550123")

        // Back on the list, the message is still open; its deletion is work the app enqueues.
        start.click("Delete")
        start.waitUntil { "Leilani Kahale" !in start.texts() }
        // The work name embeds the hash of the list of deleted ids, so it matches only if the app
        // builds the same one-element list.
        val deletion = "delete-voicemails-worker-${listOf(leilani.id).hashCode()}"
        // The work is asserted to succeed before the backend is checked, so the removal is seen to
        // come from that work.
        assertEquals(ListenableWorker.Result.success(), (start.app as OleloApplication).runEnqueued(deletion))
        assertTrue(held().none { it.id == leilani.id })
        // The other message remains, so only the opened one was deleted.
        assertTrue("Dr. Tanaka's office" in start.texts())
    }

    @Test
    fun aVoicemailPushRefreshesTheListAndItsNotificationOpensIt() {
        val main = start.signIn()
        // The backend's push of a new message, as Firebase hands it to the app's messaging service.
        val push = RemoteMessage.Builder("olelo@fcm.googleapis.com").addData("type", "voicemail").addData("voicemailFrom", "18085550123").build()
        // The service is built and created by Robolectric and handed the message directly, with no
        // Firebase delivery in between.
        Robolectric.buildService(OleloFirebaseMessagingService::class.java).create().get().onMessageReceived(push)
        val notifications = shadowOf(start.app.getSystemService(NotificationManager::class.java))
        // A lambda, so each call re-reads every notification posted so far.
        val posted = { notifications.allNotifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "New voicemail" } }
        start.waitUntil { posted() != null }
        assertEquals(ListenableWorker.Result.success(), (start.app as OleloApplication).runEnqueued("refresh-voicemails-worker"))
        posted()!!.contentIntent.send()
        // Drains started activities until the main activity's intent appears, dropping the ones
        // before it; first throws if the queue empties without a match.
        val tap = generateSequence { shadowOf(start.app).nextStartedActivity }.first { it.component?.className == MainComposeActivity::class.java.name }
        // The main activity is single-task: the running one takes the tap's intent.
        main.newIntent(tap)
        // Both must show: the tap navigated to the list, and the list holds the refreshed
        // messages.
        start.waitUntil { start.route(main) == "voicemail" && "2 new voicemails" in start.texts() }
    }

    @Test
    fun theKeypadDialsVoicemail() {
        val main = start.signInForCalls()
        start.navigateTo(main, "dialer")
        start.click("Voicemail")
        start.callConnectsAndEnds("*97")
    }
}
