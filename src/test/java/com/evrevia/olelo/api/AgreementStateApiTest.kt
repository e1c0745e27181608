/*
 * Before anything is accepted, getAgreementState returns null data for the name. After
 * acceptAgreement with a name and a version, it returns an equal AgreementState.
 */
package com.evrevia.olelo.api

import android.app.Application
import common.AgreementState
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgreementStateApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun acceptedVersionIsTheAgreementState() = runBlocking {
        backend.loggedInAccount()
        val api = AzureApiFactory(backend.builder).create()
        // An agreement that was never accepted gives an empty data field, not an error response.
        assertNull(api.getAgreementState("eula").body()!!.data)

        // The accept response is ignored; the state is read back to prove the server stored it.
        api.acceptAgreement(data = AgreementState("eula", 3))

        assertEquals(AgreementState("eula", 3), api.getAgreementState("eula").body()!!.data)
    }
}
