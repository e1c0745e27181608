package com.evrevia.olelo.onboarding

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
}
