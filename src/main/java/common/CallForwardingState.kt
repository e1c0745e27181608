/*
 * The call-forwarding screens' state: whether forwarding is on, whether the carrier choice for
 * turning it off is shown, and the enable or disable code waiting to be dialled.
 */
package common

data class CallForwardingState(
    val enabled: Boolean = false,
    val shouldShowDisableDialog: Boolean = false,
    val enableCode: String? = null,
    val disableCode: String? = null,
) {
    fun withEnabled(enabled: Boolean) = copy(enabled = enabled)

    fun toUiState() = CallForwardingUiState(enabled, shouldShowDisableDialog, enableCode, disableCode)
}

data class CallForwardingUiState(
    val enabled: Boolean,
    val shouldShowDisableDialog: Boolean,
    val enableCode: String?,
    val disableCode: String?,
)
