/*
 * Before enrolment, fetchValidatedNumber answers 404. Calling enroll and then setActiveState(true)
 * makes the phone number given when the account was made into the validated number, marked as the
 * outbound ANI.
 */
package com.evrevia.olelo.api

import android.app.Application
import app.core.OleloApiFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallerIdApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun enrolledNumberCanBeMadeTheOutgoingCallerId() = runBlocking {
        backend.loggedInAccount()
        val api = OleloApiFactory(backend.builder).create()
        assertEquals(404, api.fetchValidatedNumber().code())

        // Neither response is checked; their combined effect is read back through
        // fetchValidatedNumber.
        api.enroll()
        api.setActiveState(true)

        val number = api.fetchValidatedNumber().body()!!
        assertEquals("8085550100", number.PhoneNumber)
        assertTrue(number.IsOutboundANI)
        // getCallerIdStatus returns a Call, so execute() runs it synchronously on the test thread.
        assertTrue(api.getCallerIdStatus().execute().isSuccessful)
    }
}
