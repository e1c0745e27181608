package o

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.MatchType
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.google.i18n.phonenumbers.Phonenumber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Formats and compares phone numbers (libphonenumber, numbers without a country code read as US).
 * A valid number is shown in national form when it is a +1 number, e.g. "(808) 555-1234", and in
 * international form otherwise; anything that is not a valid number (a short code, "Private") is
 * returned as given.
 */
@Singleton
class PhoneNumberFormatter @Inject constructor() {
    private val util = PhoneNumberUtil.getInstance()

    fun format(number: String?): String {
        if (number.isNullOrBlank()) return number.orEmpty()
        val parsed = parse(number) ?: return number
        val style = if (parsed.countryCode == 1) PhoneNumberFormat.NATIONAL else PhoneNumberFormat.INTERNATIONAL
        return util.format(parsed, style)
    }

    /** Equal texts, or two spellings of one number ("+1 808-555-1234" and "8085551234"). */
    fun isSameNumber(first: String?, second: String?): Boolean {
        if (first == second) return true
        if (first.isNullOrBlank() || second.isNullOrBlank()) return false
        return when (util.isNumberMatch(first, second)) {
            MatchType.EXACT_MATCH, MatchType.NSN_MATCH -> true
            else -> false
        }
    }

    private fun parse(number: String): Phonenumber.PhoneNumber? =
        runCatching { util.parse(number, DEFAULT_REGION) }.getOrNull()?.takeIf { util.isValidNumber(it) }

    companion object {
        const val DEFAULT_REGION = "US"
    }
}
