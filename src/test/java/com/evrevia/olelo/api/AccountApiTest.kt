/*
 * Checks the account endpoints end to end, through the app's Retrofit interfaces against the
 * in-process server. An address sent to verifyAddress waits as provisionalAddress until
 * confirmAddress moves it to homeAddress and clears the provisional one. A password change is
 * refused without the right current password. A deactivated account is refused at log-in.
 */
package com.evrevia.olelo.api

import android.app.Application
import app.core.OleloApiFactory
import com.evrevia.olelo.api.model.ConfirmAddressRequest
import com.evrevia.olelo.api.model.account.AccountAddressToVerify
import com.evrevia.olelo.api.model.account.ChangePasswordRequest
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun verifiedAddressBecomesTheHomeAddressOnceConfirmed() = runBlocking {
        backend.loggedInAccount()
        val api = AzureApiFactory(backend.builder).create()

        // The state is sent in lower case and read back as upper case below; the street number is
        // dropped from the stored street name.
        api.verifyAddress(AccountAddressToVerify("1 Aloha Tower Dr", null, "Honolulu", "hi", "96813", true, false))
        assertEquals("Aloha Tower Dr", api.getAccountDetails().body()!!.data!!.provisionalAddress!!.streetName)
        // The confirm response is not checked; its effect is read back through getAccountDetails
        // instead.
        api.confirmAddress(ConfirmAddressRequest(true, false))

        val details = api.getAccountDetails().body()!!.data!!
        assertEquals("HI", details.homeAddress!!.stateAbbreviation)
        assertNull(details.provisionalAddress)
        assertEquals("kai@example.com", details.userName)
    }

    @Test
    fun passwordChangeNeedsTheCurrentPassword() = runBlocking {
        backend.loggedInAccount()
        val api = OleloApiFactory(backend.builder).create()

        // The refused attempt runs first, while the original password still holds; in the other
        // order the second call would fail as well.
        val refused = api.changePassword(ChangePasswordRequest("not-my-password", "new-password-2"))
        val changed = api.changePassword(ChangePasswordRequest(BackendEnvironment.PASSWORD, "new-password-2"))

        // The error code comes from the error body, parsed by firstError, and is compared as a
        // string.
        assertEquals("3002", backend.firstError(refused)!!.errorCode)
        assertTrue(changed.body()!!.passwordChanged)
        // logIn also replaces the username, password and token kept in AuthData.
        assertTrue(backend.logIn("kai@example.com", "new-password-2").isSuccessful)
    }

    @Test
    fun deactivatedAccountCannotLogInAgain() = runBlocking {
        backend.loggedInAccount()

        assertTrue(AzureApiFactory(backend.builder).create().deactivateAccount().isSuccessful)

        // The log-in is refused with 403 here. A wrong password in AuthorizationApiTest gets 401,
        // which tells a deactivated account apart from bad credentials.
        assertEquals(403, backend.logIn("kai@example.com", BackendEnvironment.PASSWORD).code())
    }
}
