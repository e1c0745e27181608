/*
 * Account creation payload: a VPN guess and an IANA timezone id.
 */
package com.evrevia.olelo.api.model

data class CreateAccountRequest(
    val isProbablyConnectedToVpn: Boolean,
    val ianaTimezoneId: String,
)
