package o

/**
 * The name shown for a number: number is the number it was resolved for, isExternal tells that
 * the name came from outside the address book (the caller's own name), isContact that it is a
 * contact's or one of the app's known names.
 */
data class ResolvedName(
    val number: String,
    val displayName: String,
    val isExternal: Boolean = false,
    val isContact: Boolean = false,
)
