/*
 * Checks the carrier codes NexusCallForwardingViewModel builds from the stored account's app
 * number, which AuthData holds before the model is made. Choosing an enabling carrier rewrites
 * enableCode. The DISABLE navigation action opens a carrier dialog, and choosing a carrier there
 * sets disableCode and closes the dialog.
 */
package com.evrevia.olelo.callforwarding

import android.app.Application
import app.core.AuthData
import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import com.evrevia.olelo.myaccount.awaitUntil
import com.evrevia.olelo.myaccount.collect
import common.ScreenSharedState
import common.StoredAccount
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallForwardingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val authData = AuthData(app).apply {
        // The third value is the number that the expected codes embed, with its leading 1.
        setAccount(StoredAccount("kai@example.com", "secret-pass-1", "18085550123", "Kai Akana", null, null))
    }

    @Test
    fun carrierCodesAreBuiltForTheAppNumber() {
        val model = NexusCallForwardingViewModel(ScreenSharedState(), authData)
        // The state is collected before the first selection, so its later changes are observed.
        model.collect(model.uiState)

        model.onEnableCarrierSelected(Carrier.ATT)
        // For this carrier the code drops the leading 1: 18085550123 becomes *21*8085550123#.
        awaitUntil { model.uiState.value.enableCode == "*21*8085550123#" }
        model.onEnableCarrierSelected(Carrier.TMOBILE)
        // For this carrier the full number, leading 1 included, is kept.
        awaitUntil { model.uiState.value.enableCode == "**21*18085550123#" }

        assertTrue(model.handleNavigationAction(NavigationAction.DISABLE))
        awaitUntil { model.uiState.value.shouldShowDisableDialog }
        model.onDisableCarrierSelected(Carrier.SPRINT)
        // The disable code and the dialog closing are awaited together.
        awaitUntil { model.uiState.value.disableCode == "*720" && !model.uiState.value.shouldShowDisableDialog }
    }
}
