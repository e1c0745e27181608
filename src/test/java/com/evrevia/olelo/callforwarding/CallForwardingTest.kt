package com.evrevia.olelo.callforwarding

import android.app.Application
import android.content.Intent
import android.telephony.TelephonyManager
import app.core.AuthData
import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import com.evrevia.olelo.myaccount.awaitUntil
import com.evrevia.olelo.myaccount.collect
import common.AppPreferences
import common.CallForwardingService
import common.ScreenSharedState
import common.StoredAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallForwardingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val authData = AuthData(app).apply {
        setAccount(StoredAccount("kai@example.com", "secret-pass-1", "18085550123", "Kai Akana", null, null))
    }

    private fun dialled(): String {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        return intent.data!!.schemeSpecificPart
    }

    @Test
    fun forwardingCodesOfTheRecognisedCarrierGoToTheDialer() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Verizon Wireless")
        val model = CallForwardingViewModel(CallForwardingService(app, authData, AppPreferences(app)), ScreenSharedState())
        model.collect(model.uiState)

        model.onEnableTapped()
        assertEquals("*728085550123", dialled())
        model.onStart()
        awaitUntil { model.uiState.value.enabled }

        model.onDisableTapped()
        assertEquals("*73", dialled())
    }

    @Test
    fun carrierCodesAreBuiltForTheAppNumber() {
        val model = NexusCallForwardingViewModel(ScreenSharedState(), authData)
        model.collect(model.uiState)

        model.onEnableCarrierSelected(Carrier.ATT)
        awaitUntil { model.uiState.value.enableCode == "*21*8085550123#" }
        model.onEnableCarrierSelected(Carrier.TMOBILE)
        awaitUntil { model.uiState.value.enableCode == "**21*18085550123#" }

        assertTrue(model.handleNavigationAction(NavigationAction.DISABLE))
        awaitUntil { model.uiState.value.shouldShowDisableDialog }
        model.onDisableCarrierSelected(Carrier.SPRINT)
        awaitUntil { model.uiState.value.disableCode == "*720" && !model.uiState.value.shouldShowDisableDialog }
    }
}
