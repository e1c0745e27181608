/*
 * Drives the main screen's dialogs from a real sign-in. Remote configuration serves agreement
 * variations and an info message, enqueued work is run by hand and its effect checked on the
 * backend, and leaving and returning shows which prompts come back. The tests pin an order: the
 * caller ID prompt at sign-in, then on return an agreement, the info message page and the
 * forwarding prompt, and a call rating only after the forwarding prompt is answered.
 */
package com.evrevia.olelo.main

import android.webkit.WebView
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.R
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.incall.InCallActivity
import com.evrevia.olelo.info.InformationalMessageBridge
import com.evrevia.olelo.info.WebViewWithoutFeatures
import com.evrevia.olelo.lifecycle.runEnqueued
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.onboarding.agreements.data.AgreementRemediationService
import com.evrevia.olelo.onboarding.agreements.data.SendAgreementRemediationWorker
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import common.AppPreferences
import common.FeatureFlagManager
import common.callId
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The main screen's dialogs and the tutorial overlay, from the program's start. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["androidx.webkit"], shadows = [WebViewWithoutFeatures::class])
class MainDialogsFromStartTest {
    @get:Rule
    val start = AppStart()

    private val callerId get() = start.app.getString(R.string.caller_id_title)
    private val forwarding get() = start.app.getString(R.string.call_forwarding_title)

    /** Values the remote configuration serves. */
    private fun remoteConfig(vararg values: Pair<String, String>) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(values.toMap())

    @After
    fun clearRemoteConfig() {
        // The remote configuration instance is shared by the whole process, so both keys the tests
        // set are overwritten after each test to keep one test's values out of the next.
        remoteConfig(FeatureFlagManager.AGREEMENT_VARIATIONS to "", MainScreenViewModel.KEY_INFO_MESSAGE to "")
    }

    /** The user leaves the app and comes back to it later. */
    private fun leaveAndReturn(main: ActivityController<MainComposeActivity>) {
        // The screen goes through its full background cycle, with queued work run in between, as
        // when the user switches away.
        main.pause().stop()
        start.idle()
        main.restart().resume()
        start.idle()
    }

    private fun shows(text: String) = start.waitUntil { text in start.texts() }

    /**
     * valid_versions [1] is why an accepted agreement is recorded at the backend as version 1.
     */
    private fun variation(type: String, button: String, title: String) =
        """{"agreement":"$type","bottom_button":"$button","title":"$title","valid_versions":[1]}"""

    /** Signs in; the agreement check the log-in started has run when the user comes back. */
    private fun signInWithAgreementsChecked(): ActivityController<MainComposeActivity> {
        val main = start.signIn()
        // The log-in enqueued the agreement check as unique work; runEnqueued runs its worker and
        // stores its state.
        assertEquals(ListenableWorker.Result.success(), (start.app as OleloApplication).runEnqueued("retrieve-agreement-state-worker"))
        shows(callerId)
        // The caller ID prompt shows first and is dismissed, so what the returning screen shows
        // next comes from the agreements.
        start.click("Not now")
        leaveAndReturn(main)
        return main
    }

    @Test
    fun theAgreementComesBeforeTheInfoMessageAndTheForwardingPromptAndItsAcceptanceReachesTheBackend() {
        remoteConfig(
            FeatureFlagManager.AGREEMENT_VARIATIONS to "[" + variation("eula", "remind_me_later", "Our license has changed") + "]",
            MainScreenViewModel.KEY_INFO_MESSAGE to """{"id":"spring","url":"https://example.test/spring.html"}""",
        )
        val main = signInWithAgreementsChecked()

        shows("Our license has changed")
        start.click(start.app.getString(R.string.user_accept))
        // Accepting enqueues a send under the agreement's unique work name, which is run here so
        // the backend receives it.
        assertEquals(ListenableWorker.Result.success(), (start.app as OleloApplication).runEnqueued(SendAgreementRemediationWorker.uniqueWorkName("eula")))
        assertEquals(1, start.backend.server.agreementVersion(AppStart.EMAIL, "eula"))

        start.waitUntil { Windows.find(WebView::class.java) != null }
        // The forwarding prompt waits until the info message has been dealt with.
        assertTrue(forwarding !in start.texts())
        val page = Windows.find(WebView::class.java)!!
        assertEquals("https://example.test/spring.html", shadowOf(page).lastLoadedUrl)
        (shadowOf(page).getJavascriptInterface("InformationalMessageBridge") as InformationalMessageBridge)
            .onButtonTapped("primary", "openAppHealth", "Check app health")
        // The bridge's app-health button moves the main screen to the app_health route.
        start.waitUntil { start.route(main) == "app_health" }

        shows(forwarding)
        start.click("Not now")
        start.waitUntil { forwarding !in start.texts() }
        leaveAndReturn(main)
        // None of the answered prompts comes back after the return, and no message page is open.
        assertTrue(listOf(callerId, "Our license has changed", forwarding).none { it in start.texts() })
        assertNull(Windows.find(WebView::class.java))
    }

    @Test
    fun anAgreementPutOffWaitsItsHourAndOneThatCannotWaitClosesTheApp() {
        remoteConfig(
            FeatureFlagManager.AGREEMENT_VARIATIONS to
                "[" + variation("eula", "remind_me_later", "Our license has changed") + "," + variation("urd", "close_app", "Please accept the registration terms") + "]",
        )
        val main = signInWithAgreementsChecked()

        shows("Our license has changed")
        // Remind me later puts off the first agreement, so the next variation is shown.
        start.click(start.app.getString(R.string.btn_remind_me_later))
        shows("Please accept the registration terms")
        start.click(start.app.getString(R.string.close_app))
        // Close app finishes the main activity, and since nothing was accepted, the backend holds
        // no eula version.
        assertTrue(main.get().isFinishing)
        assertNull(start.backend.server.agreementVersion(AppStart.EMAIL, "eula"))
        // The put-off one is asked again an hour from now.
        val nextShow = start.app.getSharedPreferences(AppPreferences.DEFAULT_TABLE, 0).getLong(AgreementRemediationService.nextShowTimestampKey("eula"), 0)
        // Compared in epoch seconds with a tolerance of 60: if now is 1000, the stored value must
        // lie between 4540 and 4660.
        assertEquals(Instant.now().plusSeconds(3600).epochSecond.toDouble(), nextShow.toDouble(), 60.0)
    }

    @Test
    fun theCallerIdPromptComesBeforeTheForwardingPromptAndEachLeadsToItsScreen() {
        val main = start.signIn()
        shows(callerId)
        assertTrue(forwarding !in start.texts())
        // Tell me more opens the caller ID screen, after which the forwarding prompt follows.
        start.click(start.app.getString(R.string.btn_tell_me_more))
        start.waitUntil { start.route(main) == "caller_id" }

        shows(forwarding)
        start.click(start.app.getString(R.string.btn_tell_me_more))
        start.waitUntil { start.route(main) == "call_forwarding" }
        leaveAndReturn(main)
        // Both prompts were answered, so neither shows again after a return.
        assertTrue(callerId !in start.texts() && forwarding !in start.texts())
    }

    @Test
    fun aCallOfOverTenSecondsIsRatedOnceTheForwardingPromptIsAnsweredAndTheRatingReachesTheBackend() {
        val main = start.signInForCalls()
        shows(callerId)
        start.click("Not now")
        shows(forwarding)

        // A call comes in while the forwarding prompt waits for an answer.
        LinphoneApi.getCore()!!.receiveCall("sip:8085550199@sip.example.test")
        val inCall = start.follow(InCallActivity::class.java)
        // The main screen is stopped during the call and resumes only once the call has ended.
        main.pause().stop()
        shows("(808) 555-0199")
        start.click("answer call button")
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        val callId = LinphoneApi.getCalls().single().callId
        // Only a call of more than ten seconds is rated.
        val logs = CaptionCallDatabase.buildDatabase(start.app).getCallLogDao()
        // Polls, with a limit of 30_000, until more than 11_000 ms have passed since the connect
        // timestamp, one second past the ten-second threshold.
        start.waitUntil(30_000) {
            runBlocking { logs.getCallLogById(callId) }?.connectTsMillis?.let { Instant.now().toEpochMilli() - it > 11_000 } == true
        }
        start.click("connected call end call button")
        start.waitUntil { inCall.get().isFinishing }
        start.waitUntil { runBlocking { logs.getCallLogById(callId) }?.endTsMillis != null }
        // The main screen comes back only once the call log has its end time.
        main.restart().resume()

        // The forwarding prompt that was open before the call shows again, and the rating waits
        // behind it.
        shows(forwarding)
        start.click("Not now")
        shows(start.app.getString(R.string.call_rating_title))
        shows(start.app.getString(R.string.call_rating_message))
        // No rating is chosen before saving, and the backend later receives 3.0.
        start.click(start.app.getString(R.string.call_rating_btn_save))
        // The rating is sent as unique work named after the call id, so the test waits until it is
        // enqueued before running it.
        start.waitUntil { WorkManager.getInstance(start.app).getWorkInfosForUniqueWork("set-call-rating_$callId").get().isNotEmpty() }
        assertEquals(ListenableWorker.Result.success(), (start.app as OleloApplication).runEnqueued("set-call-rating_$callId"))
        val rating = start.backend.server.ratings(AppStart.EMAIL).single()
        assertEquals(callId, rating.get("callId").asString)
        assertEquals(3.0, rating.get("rating").asDouble, 0.0)
    }

    @Test
    fun theTutorialFollowsASignUpThroughTheKeypadAndContacts() {
        // After sign-up the tutorial overlay starts at the keypad step.
        start.signUp()

        shows(start.app.getString(R.string.dialpad_tutorial_title))
        start.click(start.app.getString(R.string.next))
        shows(start.app.getString(R.string.contacts_tutorial_title))
        start.click(start.app.getString(R.string.got_it))
        start.waitUntil { start.app.getString(R.string.contacts_tutorial_title) !in start.texts() }
    }
}
