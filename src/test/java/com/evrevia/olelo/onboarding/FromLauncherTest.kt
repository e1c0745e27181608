/*
 * Runs onboarding from the launcher through the AppStart rule: the welcome choices, sign-in,
 * sign-up and a password reset finished through a mailed link. Outcomes are checked on screen and
 * also by logging in at the backend with the credentials the flow should have stored.
 */
package com.evrevia.olelo.onboarding

import android.content.Intent
import android.net.Uri
import com.evrevia.olelo.R
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.testing.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FromLauncherTest {
    @get:Rule
    val start = AppStart()

    @Test
    fun welcomeOffersSignInAndCreateAccount() {
        start.launch()
        assertTrue(start.texts().containsAll(listOf("sign in", "create account")))
        start.click("create account")
        // Create account counts as opened once a node tagged phoneNumberInput exists.
        start.waitUntil { "phoneNumberInput" in start.tags() }
    }

    @Test
    fun logInStoresTheSessionAndOpensTheMainScreen() {
        val main = start.signIn()
        assertNotNull(start.backend.authData.token)
        assertNotNull(start.backend.authData.phoneNumber)
        assertEquals("home", start.route(main))
        assertTrue("Hi, Kai" in start.texts())
    }

    @Test
    fun signUpStepsCreateAnAccountThatReachesTheMainScreenAndCanLogIn() {
        val main = start.signUp()

        assertEquals("home", start.route(main))
        // The credentials checked here must match those signUp() entered in the rule.
        assertTrue(start.backend.logIn("nalu@example.com", "surf-and-sand").isSuccessful)
    }

    @Test
    fun resetPasswordWithTheMailedLink() {
        // Adds the account directly, so the reset starts from the welcome screen without signing
        // in.
        start.backend.server.addAccount(AppStart.EMAIL, BackendEnvironment.PASSWORD, "Kai", "Akana", "8085550100")
        start.launch()
        start.click("sign in")
        start.click(start.app.getString(R.string.forgot_password_q))
        start.type("emailAddressInput", AppStart.EMAIL)
        start.click(start.app.getString(R.string.continue_text))
        // The mail's link, tapped in the mail app, opens the launcher (as the host resolves it), whose code step takes its code.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mail.example.com/resetpassword/verify?code=${start.issuedCode(AppStart.EMAIL)}"))
        // The link carries the code the backend issued for this email, so the code step receives a
        // code the backend will accept.
        start.launch(start.resolve(link.addCategory(Intent.CATEGORY_BROWSABLE)))
        start.type("newPasswordInput", "brand-new-pass")
        start.type("confirmPasswordInput", "brand-new-pass")
        start.clickTag("continueButton")
        start.waitUntil { start.app.getString(R.string.password_reset_success) in start.texts() }

        // A successful login with the new password shows the reset reached the backend.
        assertTrue(start.backend.logIn(AppStart.EMAIL, "brand-new-pass").isSuccessful)
    }
}
