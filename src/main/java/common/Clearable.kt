package common

/**
 * A holder of in-memory state that the logout wipe resets (LogoutManager calls clear on every
 * registered one). Holders with nothing to reset keep the empty default.
 */
interface Clearable {
    fun clear() {}
}
