package common

/** Told by SpamIndicatorService when the user marks a number as spam or not spam. */
interface SpamOverrideListener {
    fun onSpamChanged(number: String, isSpam: Boolean)
}
