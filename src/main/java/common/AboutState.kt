/*
 * The About screen's values as its view model keeps them: connectivity, the privacy opt-out
 * status, the privacy-settings flag, the compliance page opened from the screen, whether calls go
 * through the telecom connection service, and the number last dialled.
 */
package common

import com.evrevia.olelo.about.ComplianceUri

data class AboutState(
    val connected: Boolean,
    val uoomDetails: Boolean,
    val maxFlags: Boolean,
    val complianceUri: ComplianceUri? = null,
    val confirmEnabled: Boolean = false,
    val inputText: String? = null,
) {
    /** The links need a connection; the version shows brackets while the connection service is on. */
    fun toUiState() = AboutUiState(
        callerId = inputText,
        isDebug = confirmEnabled,
        linksEnabled = connected,
        showPrivacySettings = maxFlags,
    )
}
