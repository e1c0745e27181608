package com.quasavo.ucm

/**
 * How often the stored opt-out status is synchronised with the server: every minute, five
 * minutes, thirty minutes, or only when asked.
 */
enum class SyncStrategy {
    AGGRESSIVE,
    BALANCED,
    CONSERVATIVE,
    MANUAL_ONLY,
}
