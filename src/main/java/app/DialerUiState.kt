/*
 * What the dialer knows: whether the app's permissions were granted, whether the SIP account is
 * registered, and a number to put in the entry field (a redial or a tel: link; "" clears the
 * field, null leaves it as the user typed it).
 */
package app

data class DialerUiState(
    val permissionsGranted: Boolean,
    val linphoneReady: Boolean = false,
    val number: String? = null,
) {
    fun toScreenState(): DialerScreenState = DialerScreenState(
        number = number,
        showPermissionsExplainer = !permissionsGranted,
        linphoneReady = linphoneReady,
    )
}
