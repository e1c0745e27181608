/*
 * Covers log-in and token handling. A successful log-in's token lets OleloApiFactory's client
 * fetch the SIP account. A wrong password returns 401 with an error envelope that firstError
 * reads. Exchanging the token issues a new one, after which the old one no longer works.
 */
package com.evrevia.olelo.api

import android.app.Application
import app.core.OleloApiFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthorizationApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun logInGivesATokenThatFetchesTheSipAccount() = runBlocking {
        backend.loggedInAccount()

        val sip = OleloApiFactory(backend.builder).create().getSipAccountInfo().body()!!

        assertEquals("localhost", sip.Domain)
        assertEquals("Kai Akana", sip.FullName)
        // The SIP account and the DID are the same value.
        assertEquals(sip.Account, sip.DID)
    }

    @Test
    fun wrongPasswordComesBackInTheErrorEnvelope() {
        // The account is made without logging in, so no token is stored before the failing
        // attempt.
        backend.server.addAccount("kai@example.com", BackendEnvironment.PASSWORD, "Kai", "Akana", "8085550100")

        val response = backend.logIn("kai@example.com", "wrong-password")

        assertEquals(401, response.code())
        val error = backend.firstError(response)!!
        assertEquals("1001", error.errorCode)
        assertEquals("Incorrect e-mail or password.", error.localErrorMessage)
    }

    @Test
    fun exchangedTokenReplacesTheOldOne() = runBlocking {
        backend.loggedInAccount()
        val oldToken = backend.authData.token
        val api = OleloApiFactory(backend.builder)

        // exchangeToken runs on the client from createApiClient, and its credentials carry both
        // the new token and the account info.
        val exchanged = api.createApiClient().exchangeToken().credentials

        assertNotEquals(oldToken, exchanged.token)
        assertEquals("Kai Akana", exchanged.accountInfo.FullName)
        // The client from create() is refused afterwards, because the token it sends no longer
        // works once it has been exchanged.
        assertFalse(api.create().getSipAccountInfo().isSuccessful)
    }
}
