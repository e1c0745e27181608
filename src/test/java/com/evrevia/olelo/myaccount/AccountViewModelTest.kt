/*
 * Checks AccountViewModel against the backend environment. The account gets a verified and
 * confirmed home address, the device starts offline, and the model must first report the outage
 * and then load the account once connectivity returns. The connectivity monitor is started before
 * the model is built and stopped before the final checks.
 */
package com.evrevia.olelo.myaccount

import android.app.Application
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.account.AccountAddressToVerify
import com.evrevia.olelo.myaccount.viewmodel.AccountViewModel
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountViewModelTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun offlineIsShownThenTheAccountArrivesOnceOnline() {
        val email = backend.loggedInAccount()
        runBlocking {
            val api = AzureApiFactory(backend.builder).create()
            api.verifyAddress(AccountAddressToVerify("1 Aloha Tower Dr", null, "Honolulu", "HI", "96813", true, false))
            api.confirmAddress(ConfirmAddressRequest(true, true))
        }
        val deviceInfo = goOnline(false)
        val monitor = ConnectivityMonitor(deviceInfo).apply { start() }
        val model = AccountViewModel(monitor, accountDataService(backend, deviceInfo), recordingSharedState(mutableListOf()))
        // Keeps uiState's upstream collected, so value follows the updates instead of staying at
        // its initial state.
        model.collect(model.uiState)

        model.onStart()
        // Loading ends while the device is still offline, with no connection and an error
        // reported.
        awaitUntil { !model.uiState.value.isLoading }
        assertFalse(model.uiState.value.isConnected)
        assertNotNull(model.uiState.value.errorInfo)

        // Restoring access must trigger the load by itself; onStart is not called again.
        goOnline()
        awaitUntil { model.uiState.value.name != null }
        monitor.stop()
        val state = model.uiState.value
        assertEquals("Kai Akana", state.name)
        assertEquals(email, state.userName)
        assertEquals("1 Aloha Tower Dr, Honolulu, HI 96813", state.homeAddress!!.formatAddress())
        // After verify and confirm, the emergency address is expected to carry the HOME type.
        assertEquals(UserAddressType.HOME, state.emergencyAddress!!.type)
    }
}
