/*
 * What the dialer screen draws: the number to put in the entry field (null: keep what was typed),
 * whether the permissions explainer is shown, and whether calls can be placed.
 */
package app

data class DialerScreenState(
    val number: String?,
    val showPermissionsExplainer: Boolean,
    val linphoneReady: Boolean,
)
