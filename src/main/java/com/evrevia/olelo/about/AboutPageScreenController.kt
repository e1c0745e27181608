/*
 * Hosts a page opened from the About screen (the about/{url} destination): the privacy choices of
 * the consent SDK (opt-out status and the data request form) for the privacy settings link, else
 * the linked page in a web view.
 */
package com.evrevia.olelo.about

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import com.evrevia.olelo.info.CCMWebView
import com.quasavo.ucm.compose.MeruPrivacyControlPanel
import common.ScreenController
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

class AboutPageScreenController : ScreenController {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val url = URLDecoder.decode(backStackEntry.arguments?.getString("url").orEmpty(), StandardCharsets.UTF_8.toString())
        if (url == ComplianceUri.PRIVACY_SETTINGS.url) {
            MeruPrivacyControlPanel(Modifier.fillMaxSize().padding(20.dp))
        } else {
            CCMWebView(Modifier.fillMaxSize(), url = url, html = null, themed = false)
        }
    }
}
