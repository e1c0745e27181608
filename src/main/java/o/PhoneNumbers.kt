package o

import android.telephony.PhoneNumberUtils

/** Helpers over dialable number strings. */
object PhoneNumbers {
    /** The number with only its dialable characters, or null when nothing dialable is left. */
    fun normalize(number: String?): String? =
        number?.let { PhoneNumberUtils.normalizeNumber(it) }?.takeIf { it.isNotEmpty() }
}
