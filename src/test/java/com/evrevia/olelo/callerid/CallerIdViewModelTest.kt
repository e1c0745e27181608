package com.evrevia.olelo.callerid

import android.app.Application
import app.core.OleloApiFactory
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.myaccount.awaitUntil
import common.AppPreferences
import common.LinphonePreferences
import common.ScreenSharedState
import o.PhoneNumberFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallerIdViewModelTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun enrolShowsTheValidatedNumberAndTheToggleTurnsCallerIdOnAndOff() {
        backend.loggedInAccount()
        val app = RuntimeEnvironment.getApplication()
        val prefs = LinphonePreferences(app, AppPreferences(app))
        val model = CallerIdViewModel(CallerIdService(prefs, OleloApiFactory(backend.builder), PhoneNumberFormatter()), ScreenSharedState())

        model.onStart()
        awaitUntil { !model.uiState.value.isLoading }
        assertEquals(CallerIdState.NOT_ENROLLED, model.uiState.value.state)

        model.onEnrollTaped()
        awaitUntil { model.uiState.value.state != CallerIdState.NOT_ENROLLED }
        assertEquals(CallerIdState.INACTIVE, model.uiState.value.state)
        assertEquals("(808) 555-0100", model.uiState.value.callerIdNumber)

        model.onActivateToggled(true)
        awaitUntil { model.uiState.value.state == CallerIdState.ACTIVE }
        assertTrue(prefs.isCallerIdEnabled())

        model.onActivateToggled(false)
        awaitUntil { model.uiState.value.state == CallerIdState.INACTIVE }
        assertFalse(prefs.isCallerIdEnabled())
        assertFalse(model.uiState.value.hasError)
    }
}
