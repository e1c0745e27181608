package com.evrevia.olelo.myaccount

import android.app.Application
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.myaccount.screens.canSaveAddress
import com.evrevia.olelo.myaccount.viewmodel.EmergencyAddressViewModel
import com.evrevia.olelo.myaccount.viewmodel.HomeAddressViewModel
import common.AddressDetails
import common.ScreenSharedState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AddressViewModelTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun homeAddressIsVerifiedAndConfirmedAndTheEmergencyOneTakesTheSuggestion() {
        backend.loggedInAccount()
        val deviceInfo = goOnline()
        val service = accountDataService(backend, deviceInfo)
        val monitor = ConnectivityMonitor(deviceInfo)
        val home = HomeAddressViewModel(service, monitor, ScreenSharedState())
        home.collect(home.uiState)

        home.onStart()
        home.onSave(AddressDetails("1 Aloha Tower Dr", null, "Honolulu", "96813", "hi"))
        awaitUntil { home.uiState.value.isSaved }
        assertEquals("1 Aloha Tower Dr", home.uiState.value.address!!.street)

        val emergency = EmergencyAddressViewModel(service, monitor, ScreenSharedState())
        emergency.collect(emergency.uiState)
        emergency.onStart()
        emergency.onSave(AddressDetails("500 Ala Moana Blvd", null, "Honolulu", "96813-4001", "HI"))
        awaitUntil { emergency.uiState.value.suggestedAddress != null }
        assertEquals("500 Ala Moana Blvd, Honolulu, HI 96813", emergency.uiState.value.suggestedAddress)

        emergency.onConfirmClicked()
        awaitUntil { emergency.uiState.value.isSaved }
        val shown = emergency.uiState.value.address!!
        assertEquals(UserAddressType.EMERGENCY, shown.type)
        assertEquals(UserAddressValidationState.VALIDATED, shown.validationState)
        runBlocking { service.getAccountDetails(true) }
        val details = service.cachedAccountDetails!!
        assertEquals("1 Aloha Tower Dr", details.homeAddress!!.streetAddress)
        assertEquals("500 Ala Moana Blvd", details.emergencyAddress!!.streetAddress)
        assertNull(details.provisionalAddress)
    }

    @Test
    fun incompleteAddressCannotBeSaved() {
        assertTrue(canSaveAddress("1 Aloha Tower Dr", null, "Honolulu", "96813", "HI"))
        assertFalse(canSaveAddress("1 Aloha Tower Dr", "Apt 4", "", "96813", "HI"))
        assertFalse(canSaveAddress(null, null, "Honolulu", "96813", "HI"))
        assertFalse(canSaveAddress("1 Aloha Tower Dr", null, "Honolulu", null, "HI"))
    }
}
