/*
 * What the About screen shows: the version's build marker, whether the legal links can be opened,
 * whether the privacy settings link is shown, and the number the hidden dial field starts from.
 */
package common

data class AboutUiState(
    val callerId: String?,
    val isDebug: Boolean,
    val linksEnabled: Boolean,
    val showPrivacySettings: Boolean,
)
