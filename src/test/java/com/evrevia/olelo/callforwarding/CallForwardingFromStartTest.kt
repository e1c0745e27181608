package com.evrevia.olelo.callforwarding

import android.content.Intent
import android.telephony.TelephonyManager
import com.evrevia.olelo.testing.AppStart
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Call forwarding from the program's start: the carrier's codes handed to the phone's dialer. */
@RunWith(RobolectricTestRunner::class)
class CallForwardingFromStartTest {
    @get:Rule
    val start = AppStart()

    /** The number of the next dial intent the app starts. */
    private fun dialled(): String {
        var intent: Intent? = null
        start.waitUntil { shadowOf(start.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_DIAL }?.also { intent = it } != null }
        return intent!!.data!!.schemeSpecificPart
    }

    @Test
    fun theCarriersCodesForTheAppNumberGoToTheDialer() {
        shadowOf(start.app.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Verizon Wireless")
        val main = start.signIn()
        val appNumber = runBlocking { AzureApiFactory(start.backend.builder).create().getAccountDetails().body()!!.data!!.oleloNumber!! }
        start.navigateTo(main, "call_forwarding")

        start.click("turn on call forwarding")
        assertEquals("*72" + appNumber.removePrefix("1"), dialled())
        // Back from the dialer, the screen shows forwarding on; tapped again, it is turned off.
        main.pause().stop().restart().start().resume()
        start.click("turn off call forwarding")
        assertEquals("*73", dialled())
    }
}
