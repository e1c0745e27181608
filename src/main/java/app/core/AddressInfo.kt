package app.core

/** An address of the older account screen; verified when it comes back from the address check. */
data class AddressInfo(val address: AddressData, val verified: Boolean)
