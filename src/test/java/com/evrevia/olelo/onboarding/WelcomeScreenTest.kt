package com.evrevia.olelo.onboarding

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.evrevia.olelo.compose.theme.OleloTheme
import com.evrevia.olelo.onboarding.welcome.WelcomeScreen
import com.evrevia.olelo.testing.ComposeTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelcomeScreenTest {
    @Test
    fun welcomeOffersSignInAndCreateAccount() {
        val taps = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            OleloTheme { WelcomeScreen(onCreateAccount = { taps += "create" }, onSignIn = { taps += "sign in" }) }
        }

        assertTrue(ComposeTree.texts(activity).containsAll(listOf("create account", "sign in")))
        ComposeTree.click(activity, "sign in")
        ComposeTree.click(activity, "create account")
        assertEquals(listOf("sign in", "create"), taps)
    }
}
