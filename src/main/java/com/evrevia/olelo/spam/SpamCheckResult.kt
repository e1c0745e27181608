package com.evrevia.olelo.spam

/**
 * The outcome of a spam check. A flagged number counts as spam unless it is a contact or the user
 * has allowed it (marked it not spam).
 */
sealed class SpamCheckResult {
    abstract val isSpam: Boolean

    object NotChecked : SpamCheckResult() {
        override val isSpam: Boolean get() = false
    }

    data class Flagged(val isContact: Boolean, val isAllowlisted: Boolean) : SpamCheckResult() {
        override val isSpam: Boolean get() = !isContact && !isAllowlisted
    }
}
