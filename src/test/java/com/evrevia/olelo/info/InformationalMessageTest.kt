/*
 * Shows an informational message as a Compose dialog holding a web view, then checks the page it
 * loads and what its buttons report through the JavaScript bridge. A Robolectric shadow makes
 * WebViewFeature report every feature as unsupported, and the test's config applies it to the
 * instrumented androidx.webkit package.
 */
package com.evrevia.olelo.info

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.webkit.WebViewFeature
import com.evrevia.olelo.featureflag.model.InfoMessageDto
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** The host's web view offers no optional WebView features (algorithmic darkening among them). */
@Implements(WebViewFeature::class)
class WebViewWithoutFeatures {
    companion object {
        @JvmStatic
        @Implementation
        fun isFeatureSupported(feature: String): Boolean = false
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["androidx.webkit"], shadows = [WebViewWithoutFeatures::class])
class InformationalMessageTest {
    /**
     * Depth-first search that returns the first WebView in the view tree, or null if there is
     * none.
     */
    private fun webViewIn(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewIn(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun messagePageIsShownAndItsButtonsReportBackWithTheMessageId() {
        val taps = mutableListOf<List<String>>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            InformationalMessage("https://messages.olelo.example/m1.html", "m1", { id, type, action, title -> taps += listOf(id, type, action, title) })
        }
        // Idling the main looper lets the composition show its dialog before the lookup.
        shadowOf(Looper.getMainLooper()).idle()

        // The web view lives in the dialog's window, not the activity's, so the search starts at
        // the dialog's decor view.
        val webView = webViewIn(ShadowDialog.getLatestDialog().window!!.decorView)!!
        assertEquals("https://messages.olelo.example/m1.html", shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("InformationalMessageBridge") as InformationalMessageBridge
        // A tap whose action is the open-app-health prefix must reach the callback as
        // openAppHealth, together with the message id m1, the button type and its title.
        bridge.onButtonTapped("primary", InfoMessageDto.ACTION_OPEN_APP_HEALTH_PREFIX, "Check app health")

        assertEquals(listOf(listOf("m1", "primary", "openAppHealth", "Check app health")), taps)
    }
}
