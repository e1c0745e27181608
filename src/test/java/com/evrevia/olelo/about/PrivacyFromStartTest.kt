package com.evrevia.olelo.about

import android.app.Activity
import android.webkit.WebView
import app.core.AuthData
import app.core.FeatureFlags
import com.evrevia.olelo.appconfig.AppConfig
import com.quasavo.ucm.MeruUCM
import com.evrevia.olelo.R
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.testing.AppStart
import common.FeatureFlagManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The About screen's privacy choices (the consent SDK's panel) from the program's start, against the backend stand-in's consent service. */
@RunWith(RobolectricTestRunner::class)
class PrivacyFromStartTest {
    @get:Rule
    val start = AppStart()

    private fun portal() = start.backend.server.baseUrl() + "privacy-portal"

    private fun openPrivacyChoices(): ActivityController<MainComposeActivity> {
        // The application started before this test's backend stand-in, so the consent SDK's start
        // (AppConfig.initMeru: its config with the portal address) met no server: start it again.
        MeruUCM.clearInstance()
        AppConfig.initMeru(start.app, AuthData(start.app))
        start.waitUntil { MeruUCM.isFullyInitialized() }
        // Remote configuration has arrived with the flag that shows the privacy choices link.
        FeatureFlags.applyRemoteValues(mapOf(FeatureFlagManager.MAX_FLAGS to "true"))
        val main = start.signIn()
        start.navigateTo(main, "about")
        start.click(start.app.getString(R.string.privacy_portal))
        start.waitUntil { start.texts().containsAll(listOf("Privacy Status", "Opted In", "Access my data", "Delete my data")) }
        return main
    }

    @Test
    fun thePrivacyChoicesShowTheStatusTheRequestKindsAndTheEmbeddedPortal() {
        val main = openPrivacyChoices()
        start.click("Show Form")
        start.waitUntil { main.get().findViewById<WebView>(R.id.dsrWebView) != null }
        assertEquals(portal(), shadowOf(main.get().findViewById<WebView>(R.id.dsrWebView)).lastLoadedUrl)
    }

    @Test
    fun theDataRequestFormOpensFullScreenOnThePortal() {
        openPrivacyChoices()
        start.click("Full Screen")
        @Suppress("UNCHECKED_CAST")
        val form = start.follow(Class.forName("com.quasavo.ucm.view.DSRFormActivity") as Class<Activity>)
        assertEquals(portal(), shadowOf(form.get().findViewById<WebView>(R.id.dsrWebView)).lastLoadedUrl)
    }
}
