/*
 * Feeds push messages to OleloFirebaseMessagingService in the form Firebase delivers them, then
 * checks their effects: posted notifications, the debug-logging flag, enqueued unique work,
 * started services and the welcome activity. These effects may arrive asynchronously, so waitFor
 * polls with the main looper run between checks. The After step cancels all work, drops the
 * WorkManager delegate and clears the token.
 */
package com.evrevia.olelo.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.evrevia.olelo.OleloHiltApplication
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.lifecycle.runWorker
import com.evrevia.olelo.lifecycle.service.KeepAliveService
import com.evrevia.olelo.onboarding.welcome.WelcomeActivity
import com.google.firebase.messaging.RemoteMessage
import o.DebugLogging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    @get:Rule
    val backend = BackendEnvironment()

    private val app = ApplicationProvider.getApplicationContext<OleloHiltApplication>()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * WorkManager's instance and the session (read through static singletons of the app) outlive
     * the test's application; the next test starts without them.
     */
    @After
    fun dropWorkManager() {
        // Work is cancelled while the instance is still reachable, and the call blocks on the
        // result before the delegate is dropped.
        WorkManager.getInstance(app).cancelAllWork().result.get()
        WorkManagerImpl.setDelegate(null)
        backend.authData.setToken(null)
    }

    /** A push as Firebase delivers it, handed to the app's messaging service. */
    private fun push(vararg data: Pair<String, String>) {
        // The data pairs go into the message's map in order, so a repeated key keeps its last
        // value.
        val message = RemoteMessage.Builder("olelo@fcm.googleapis.com").apply {
            data.forEach { (key, value) -> addData(key, value) }
        }.build()
        // Each push creates a new service instance, so nothing carries over between pushes inside
        // the service object.
        Robolectric.buildService(OleloFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Allows ten seconds. The condition is tested before each looper pass, and check throws
        // "timed out" once the deadline has passed.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Reads every notification posted so far, including those from earlier pushes in the same
     * test.
     */
    private fun postedTitles() = shadowOf(notifications).allNotifications.map {
        it.extras.getCharSequence("android.title").toString()
    }

    private fun uniqueWork(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    @Test
    fun textPushPostsItsNotification() {
        push("type" to "text", "title" to "Hello", "body" to "News for you", "largeIcon" to backend.server.baseUrl() + "none.png")
        // Counts as posted once the title appears among the posted titles, whatever became of the
        // icon download.
        waitFor { "Hello" in postedTitles() }
    }

    @Test
    fun remoteCommandsTurnDebugLoggingOnSendLogsAndLogOut() {
        push("type" to "remoteCommand", "remoteCommandType" to "enableDebugLogging")
        waitFor { DebugLogging.isEnabled() }
        push("type" to "remoteCommand", "remoteCommandType" to "sendLogs", "remoteCommandParams" to """{"endpoint":"${backend.server.baseUrl()}api/logs"}""")
        // Only the enqueueing of the logs work is checked, not whether it runs.
        waitFor { uniqueWork("logs-send-worker").isNotEmpty() }
        // DebugLogging is static, so it is turned off again before the next push and before later
        // tests.
        DebugLogging.setEnabled(false)
        // A logout command logs the user out as the app's own logout does, to the welcome screen.
        push("type" to "remoteCommand", "remoteCommandType" to "logout")
        // peek leaves the intent queued, so each poll sees the same started activity.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == WelcomeActivity::class.java.name }
    }

    @Test
    fun callPushStartsTheKeepAliveService() {
        push("type" to "call", "call-id" to "call-42")
        waitFor { shadowOf(app).peekNextStartedService() != null }
        // The queued service seen by the wait is removed here and must be KeepAliveService.
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun newTokenIsRegisteredAtTheBackend() {
        // Signs an account in first, so the token registration runs with a session.
        backend.loggedInAccount()
        Robolectric.buildService(OleloFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-1")
        waitFor { uniqueWork("send-push-token-worker").isNotEmpty() }
        // The worker's success is the backend stand-in's acceptance of the registration.
        assertEquals(ListenableWorker.Result.success(), app.runWorker(SendPushTokenWorker::class.java.name))
    }
}
