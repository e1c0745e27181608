/*
 * Walks the password reset: verifyEmail issues a code, confirmEmail accepts it, and only after
 * that does resetPassword succeed. The test then logs in with the new password.
 */
package com.evrevia.olelo.api

import android.app.Application
import com.evrevia.olelo.api.model.ResetPassword
import common.ApiFactory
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
class ResetPasswordApiTest {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun mailedCodeLetsTheUserSetANewPassword() = runBlocking {
        // The account must exist on the test server before its email can be verified.
        backend.server.addAccount("kai@example.com", BackendEnvironment.PASSWORD, "Kai", "Akana", "8085550100")
        val api = ApiFactory(backend.builder).create()

        // The address is sent in mixed case, while the code is read back under the lower-case
        // address, so matching is expected to ignore case.
        api.verifyEmail(ResetPassword.VerifyEmailRequest("Kai@Example.com"))
        // A reset made before the mailed code is confirmed is refused with 409.
        assertEquals(409, api.resetPassword(ResetPassword.ResetPasswordRequest("brand-new-pass")).code())
        api.confirmEmail(ResetPassword.ConfirmEmailRequest(backend.server.lastIssuedCode("kai@example.com")))
        assertTrue(api.resetPassword(ResetPassword.ResetPasswordRequest("brand-new-pass")).isSuccessful)

        assertTrue(backend.logIn("kai@example.com", "brand-new-pass").isSuccessful)
    }
}
