/*
 * Checks the About screen's links after a signed-in app start. A legal link must navigate inside
 * the app to the about/{url} route, carrying that page's address as its argument. The website link
 * must instead hand an ACTION_VIEW intent to another app. The Config instruments androidx.webkit
 * and installs WebViewWithoutFeatures as a shadow so the in-app page can be created.
 */
package com.evrevia.olelo.about

import android.content.Intent
import androidx.navigation.NavHostController
import com.evrevia.olelo.info.WebViewWithoutFeatures
import com.evrevia.olelo.main.MainComposeActivity
import com.evrevia.olelo.testing.AppStart
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["androidx.webkit"], shadows = [WebViewWithoutFeatures::class])
class AboutFromStartTest {
    @get:Rule
    val start = AppStart()

    @Test
    fun theLegalLinksOpenInTheAppAndTheWebsiteInTheBrowser() {
        val main = start.signIn()
        start.navigateTo(main, "about")
        start.waitUntil { start.texts().containsAll(listOf("end user license agreement", "Open source software", "Privacy policy")) }

        start.click("Privacy policy")
        // route() reports the route pattern, not its filled-in value, so the address is read
        // separately from the back stack entry.
        start.waitUntil { start.route(main) == "about/{url}" }
        val shown = aboutPageUrl(main.get())
        assertEquals(ComplianceUri.PRIVACY.url, shown)

        // The privacy page is still in front, so the test returns to about before clicking the
        // website link.
        start.navigateTo(main, "about")
        start.click("Visit our website")
        // The browser start is recorded on the application's shadow, not on the activity's.
        val intent = shadowOf(start.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Only the start of the address is compared, so anything appended after the base url still
        // passes.
        assertTrue(intent.dataString!!.startsWith(ComplianceUri.APP_WEB.url))
    }

    /** The url argument of the about page in front. */
    private fun aboutPageUrl(main: MainComposeActivity): String? {
        // navController is a private field of MainComposeActivity, so reflection opens it.
        // Renaming the field breaks this lookup.
        val field = MainComposeActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }
        val entry = (field.get(main) as NavHostController).currentBackStackEntry
        // The route argument is stored URL-encoded and is decoded before the comparison. The
        // result is null when there is no entry or no url argument.
        return entry?.arguments?.getString("url")?.let { URLDecoder.decode(it, "UTF-8") }
    }
}
