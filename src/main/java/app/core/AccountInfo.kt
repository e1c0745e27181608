package app.core

/** The account as the older account screen shows it: the e-mail it signs in with, the legal name and the home address. */
data class AccountInfo(
    val email: String?,
    val legalName: String?,
    val addressInfo: AddressInfo,
)
