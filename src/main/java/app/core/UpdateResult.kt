package app.core

/** One outcome of the older account screen's address update: a message, or a corrected address to offer. */
data class UpdateResult(
    val isSuccess: Boolean,
    val message: String? = null,
    val suggestedAddress: AddressInfo? = null,
)
