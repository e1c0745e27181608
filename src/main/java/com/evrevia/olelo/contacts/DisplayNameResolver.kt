/*
 * Turns a phone number and an optional caller-supplied name into a ResolvedName for display.
 * resolveCallAddress and resolveUsername pick and clean the number and name, then hand off to
 * resolve. resolve looks the number up in ContactsService and chooses the contact's name, the
 * suggested name, a demo-call or voicemail label, or the raw number.
 */
package com.evrevia.olelo.contacts

import android.content.Context
import android.telephony.PhoneNumberUtils
import com.evrevia.olelo.R
import com.evrevia.olelo.contacts.data.ContactsService
import common.Clearable
import o.PhoneNumberFormatter
import o.PhoneNumbers
import o.ResolvedName
import org.linphone.core.Address
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DisplayNameResolver @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contactsService: ContactsService,
    private val numberFormatter: PhoneNumberFormatter
) : Clearable {
    /**
     * Normalized once, on first use, so each lookup compares against stored forms without
     * rereading resources.
     */
    private val demoNumbers: List<String> by lazy {
        listOf(
            PhoneNumberUtils.normalizeNumber(context.getString(R.string.en_demo_call_number)),
            PhoneNumberUtils.normalizeNumber(context.getString(R.string.es_demo_call_number))
        )
    }

    private val demoCallName: String by lazy {
        context.getString(R.string.demo_call)
    }

    private val voicemailInboxName: String by lazy {
        context.getString(R.string.voicemail_inbox)
    }

    private val callReturnPrefix: String = "*97"

    suspend fun resolve(number: String, suggestedName: String? = null): ResolvedName {
        val contact = contactsService.getContactByNumber(number)
        // The match is case-insensitive and on the whole string, so "unknown" counts but "Unknown
        // Caller" does not.
        val containsBannedWord = SPECIAL_CALLER_NAMES.any { it.equals(suggestedName, ignoreCase = true) }
        // A known contact wins; a missing or placeholder caller name falls back to a number-based name
        val displayName = if (contact != null) {
            contact.displayName
        } else if (suggestedName == null || containsBannedWord) {
            when {
                demoNumbers.any { numberFormatter.isSameNumber(it, number) } -> demoCallName
                numberFormatter.isSameNumber(callReturnPrefix, number) -> voicemailInboxName
                else -> number
            }
        } else {
            suggestedName
        }
        val formattedDisplayName = formatDisplayName(displayName)
        val usedNumber = number
        // True only when the name came from the contact or one of the two built-in labels; a
        // suggested name or the bare number gives false.
        val matched = displayName == contact?.displayName ||
                demoCallName == displayName ||
                voicemailInboxName == displayName
        // With no contact and a "Private" caller at +15551234567, the chosen name is that same
        // number, so both arguments here are equal strings.
        val isMismatch = !numberFormatter.isSameNumber(usedNumber, displayName)

        return ResolvedName(usedNumber, formattedDisplayName, isMismatch, matched)
    }

    suspend fun resolveCallAddress(callAddress: Address): ResolvedName {
        return resolveUsername(displayName = callAddress.displayName, username = callAddress.username)
    }

    suspend fun resolveUsername(username: String?, displayName: String?): ResolvedName {
        val resolvedName: String?
        val resolvedNumber: String
        // A name that is itself a phone number is formatted and passed on as the suggestion, so
        // resolve still looks the number up and prefers a contact name.
        if (PhoneNumberUtils.isGlobalPhoneNumber(displayName)) {
            resolvedName = numberFormatter.format(displayName)
            resolvedNumber = numberFormatter.format(username)
        } else {
            resolvedName = displayName
            // When the username can't be normalized, the supplied name (or the raw username) is
            // returned at once and no contact lookup happens.
            resolvedNumber = PhoneNumbers.normalize(username) ?: return ResolvedName(username.orEmpty(), resolvedName ?: username.orEmpty())
        }

        return resolve(resolvedNumber, resolvedName)
    }

    private fun formatDisplayName(name: String): String {
        // Collapses whitespace runs into single spaces without trimming the ends, so "Ana\t\tLee"
        // becomes "Ana Lee".
        return name.replace(Regex("\\s+"), " ")
    }

    companion object {
        private val SPECIAL_CALLER_NAMES = listOf("Anonymous", "Private", "Unavailable", "Wireless Caller", "Unknown")
    }
}
