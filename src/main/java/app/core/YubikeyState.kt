package app.core

/**
 * Whether the security-key library has been set up; the verification code view tracks taps and
 * the delete key only once it has.
 */
object YubikeyState {
    @JvmStatic
    var isYubikeyLibraryInitialized = false
}
