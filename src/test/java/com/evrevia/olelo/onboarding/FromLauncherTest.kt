package com.evrevia.olelo.onboarding

import com.evrevia.olelo.testing.AppStart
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
    fun logIn() {
        val main = start.signIn()
        println("TEXTS: " + start.texts())
        assertTrue(main.get() != null)
    }
}
