package com.evrevia.olelo.voicemail

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.PermissionsManager
import com.evrevia.olelo.incall.InCallActivity
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.testing.AppStart
import java.io.File
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.linphone.core.GlobalState
import org.linphone.core.RegistrationState
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class VoicemailFromStartTest {
    @get:Rule
    val start = AppStart()

    private fun signedIn(): ActivityController<MainComposeActivity> {
        inTheAppsProcess(start.app)
        shadowOf(start.app).grantPermissions(*PermissionsManager.PERMISSIONS.toTypedArray())
        return start.signIn().also {
            start.waitUntil { LinphoneApi.getGlobalState() == GlobalState.On && LinphoneApi.getRegistrationState() == RegistrationState.Ok }
        }
    }

    /** Waits on the in-call screen until the call to [number] connects, then hangs up. */
    private fun callConnectsAndEnds(number: String) {
        start.follow(InCallActivity::class.java)
        start.waitUntil { LinphoneApi.getCalls().singleOrNull()?.state == Call.State.StreamsRunning }
        assertEquals(number, LinphoneApi.getCalls().single().remoteAddress.username)
        start.click("connected call end call button")
        start.waitUntil { LinphoneApi.getCalls().isEmpty() }
    }

    /** The messages the backend stand-in holds for the signed-in account. */
    private fun held() = runBlocking { AzureApiFactory(start.backend.builder).create().getVoicemails().body()!! }

    @Test
    fun theBackendsMessagesAreListedPlayedCalledBackAndDeleted() {
        val main = signedIn()
        start.navigateTo(main, "voicemail")
        start.waitUntil { "2 new voicemails" in start.texts() }
        assertEquals("voicemail", start.route(main))
        val leilani = held().first { it.from == "18085550123" }

        // Opening a message downloads its audio into the cache; play runs it on the engine's player.
        start.click("Leilani Kahale")
        val audio = File(start.app.cacheDir, leilani.id)
        start.waitUntil { audio.exists() && held().none { it.id == leilani.id && it.isNew } }
        start.click("Play")
        start.waitUntil { ShadowLog.getLogs().any { "[audio-player] playing from" in it.msg } }

        start.click("Call")
        callConnectsAndEnds("18085550123")

        // Back on the list, the message is still open; its deletion waits for a network.
        start.click("Delete")
        start.waitUntil { networkUp(start.app); held().none { it.id == leilani.id } }
        start.waitUntil { "Leilani Kahale" !in start.texts() }
        assertTrue("Dr. Tanaka's office" in start.texts())
    }

    @Test
    fun theKeypadDialsVoicemail() {
        val main = signedIn()
        start.navigateTo(main, "dialer")
        start.click("Voicemail")
        callConnectsAndEnds("*97")
    }
}

/** Tells the network callbacks WorkManager registered that the active network reaches the internet. */
internal fun networkUp(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    listOf(
        NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
        NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
        NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
    ).forEach { shadowOf(capabilities).addCapability(it) }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
}

/** Runs the test in the app's own process, as a device does (WorkManager schedules work only there). */
internal fun inTheAppsProcess(context: Context) {
    context.applicationInfo.processName = context.packageName
    ShadowApplication.setProcessName(context.packageName)
}
