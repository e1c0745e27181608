package app.core

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import o.PhoneNumberFormatter
import org.linphone.core.Address
import java.util.Locale

/**
 * Turns phone numbers and SIP addresses into the text the screens show, and numbers into the bare
 * digits used to match them against call addresses. Numbers are read in the user's region (the
 * SIM's country once [prepare] has run, the US before).
 */
object AddressFormatter {
    private val util = PhoneNumberUtil.getInstance()
    private val numbers = PhoneNumberFormatter()
    private val phoneLike = Regex("""^[+\d\s().\-]*\d[+\d\s().\-]*$""")

    @Volatile
    private var region = PhoneNumberFormatter.DEFAULT_REGION

    /** Reads the user's region from the SIM (or the network, then the locale). */
    @JvmStatic
    fun prepare(context: Context) {
        val telephony = context.getSystemService(TelephonyManager::class.java)
        val country = listOfNotNull(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { it.length == 2 }
        if (country != null) region = country.uppercase(Locale.ROOT)
    }

    /** A number as shown: "(808) 555-1234" for a valid US number; other text unchanged. */
    @JvmStatic
    fun format(number: String?): String = numbers.format(number)

    /** A call's remote party: its display name, else its user name as shown, else its URI. */
    @JvmStatic
    fun format(address: Address): String =
        address.displayName?.takeIf { it.isNotEmpty() }
            ?: address.username?.takeIf { it.isNotEmpty() }?.let { formatUsername(it) }
            ?: address.asStringUriOnly()

    @JvmStatic
    fun formatNumber(number: String?): String = numbers.format(number)

    /** A SIP user name as shown: a number formatted, any other name unchanged; null gives "". */
    @JvmStatic
    fun formatUsername(username: String?): String =
        if (username != null && isPhoneLike(username)) numbers.format(username) else username.orEmpty()

    @JvmStatic
    fun formatDisplayName(name: String?): String = formatUsername(name)

    /** Digits typed for a number, in national form when they make a valid number of the region. */
    @JvmStatic
    fun formatPhone(digits: String): String {
        val parsed = runCatching { util.parse(digits, region) }.getOrNull() ?: return digits
        return if (util.isValidNumber(parsed)) util.format(parsed, PhoneNumberFormat.NATIONAL) else digits
    }

    @JvmStatic
    fun isValidPhone(digits: String): Boolean {
        val parsed = runCatching { util.parse(digits, region) }.getOrNull() ?: return false
        return util.isValidNumberForRegion(parsed, region)
    }

    /** A number reduced to its digits, to find it inside a SIP address; other text unchanged. */
    @JvmStatic
    fun normalize(value: String): String = if (isPhoneLike(value)) value.filter { it.isDigit() } else value

    /** The user part of an address ("sip:" dropped, a number formatted). */
    @JvmStatic
    fun getDisplayPrefix(address: String): String = formatUsername(userPart(address).substringBefore('@'))

    /** The "@domain" part of a SIP address, "" when there is none. */
    @JvmStatic
    fun getDisplaySuffix(address: String): String =
        userPart(address).substringAfter('@', "").let { if (it.isEmpty()) "" else "@$it" }

    private fun userPart(address: String) = address.trim().removePrefix("sips:").removePrefix("sip:")

    private fun isPhoneLike(value: String) = phoneLike.matches(value)
}
