/*
 * Decides whether a phone number or a Linphone call should be flagged as spam, and records a
 * user's spam or not-spam override for a number. Both checkSpam overloads return NotChecked when
 * the feature flag is off. Otherwise they format the number, query the override DAO and look the
 * number up in the address book to build a Flagged result. mark stores an override, enqueues a
 * ReportNumberWorker job unique to that number and then calls every listener still reachable
 * through its weak reference. All DAO calls run through withContext on the service's io-dispatched
 * scope combined with a shared handler that records to Crashlytics and logs.
 */
package com.evrevia.olelo.spam

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.contacts.data.ContactsService
import o.CallUtils
import common.Clearable
import o.DispatcherProvider
import common.FeatureFlagManager
import app.core.Logger
import o.PhoneNumberFormatter
import com.evrevia.olelo.captions.data.db.SpamIndicatorOverride as SpamOverrideEntity
import common.SpamOverrideListener
import common.SupervisorJobs
import java.lang.ref.WeakReference
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.linphone.core.Call
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Responsible for checking if a number is spam and offering capabilities to maintain user overrides
 *
 * @param database The [CaptionCallDatabase] where the spam indicator override table is stored
 * @param phoneNumberFormatter The [PhoneNumberFormatter] instance to handle phone number formatting
 * @param featureFlagManager The [FeatureFlagManager] used to see if the feature is enabled
 * @param workManager The [WorkManager] used to report user overrides through the [ReportNumberWorker]
 * @param contactsService The [ContactsService] used to determine if a number exists in the address book
 */
@Singleton
class SpamIndicatorService @Inject constructor(
    private val database: CaptionCallDatabase,
    private val phoneNumberFormatter: PhoneNumberFormatter,
    private val contactsService: ContactsService,
    private val featureFlagManager: FeatureFlagManager,
    private val workManager: WorkManager
) : Clearable {
    companion object

    /** Responsible for persisting user overrides so we do not get false positives */
    private val overrideDao by lazy { database.getSpamIndicatorOverrideDao() }

    /** The scope where we run our async database operations */
    private val scope = CoroutineScope(DispatcherProvider.io() + SupervisorJobs())

    /** A common handler we can use so exceptions get handled appropriately */
    private val exceptionHandler = ExceptionHandler()

    /** The registered listeners that get notified when the override of a number changes */
    private var listeners = ConcurrentHashMap<String, WeakReference<SpamOverrideListener>>()

    /**
     * Performs all the logic behind checking a number to indicate if it should be marked as spam
     *
     * @param number The number that we want to check
     * @param wasSpam Flag indicating the number is already known as spam, which skips the override lookup
     * @return The result indicating what the user override and the address book determined
     */
    suspend fun checkSpam(
        number: String,
        wasSpam: Boolean = false,
        atTsMillis: Long = Instant.now().toEpochMilli(),
        featureFlagEnabled: Boolean = featureFlagManager.isEnabled()
    ): SpamCheckResult {
        // The default values of atTsMillis and featureFlagEnabled are evaluated at each call, so a
        // caller can pass a fixed timestamp or flag instead.
        return when {
            featureFlagEnabled.not() -> SpamCheckResult.NotChecked
            else -> {
                val formattedNumber = phoneNumberFormatter.format(number)
                // The || short-circuits, so when wasSpam is true the isOverridden query is
                // skipped, but the timestamp and contact lookups below still run.
                val isSpam = wasSpam || wasCallLogMarkedAsSpam(formattedNumber)
                // Always passes isSpam = false to the DAO, whatever isSpam above holds; the
                // Boolean it returns becomes the alreadySpam field of Flagged, and the DAO is
                // called even when the result ends up NotChecked.
                val alreadySpam = hadAtTsMillis(formattedNumber, isSpam = false, atTsMillis)
                // Any non-null contact for the formatted number counts as being in the address
                // book.
                val inContacts = contactsService.getContactByNumber(formattedNumber) != null

                // Example: wasSpam false with no stored override gives NotChecked; wasSpam true
                // gives Flagged(inContacts, alreadySpam) without consulting isOverridden.
                when {
                    isSpam.not() -> SpamCheckResult.NotChecked
                    else -> SpamCheckResult.Flagged(inContacts, alreadySpam)
                }
            }
        }
    }

    /**
     * Performs all the logic behind checking a number to indicate if it should be marked as spam
     *
     * @param call The [Call] that was created when establishing a connection to the call
     * @return The result indicating what the call, the user override and the address book determined
     */
    suspend fun checkSpam(call: Call): SpamCheckResult {
        return when {
            featureFlagManager.isEnabled().not() -> SpamCheckResult.NotChecked
            else -> {
                // A call without a number becomes an empty string, for which the override lookup
                // below returns false without a database call.
                val rawNumber = CallUtils.getNumber(call).orEmpty()
                val formattedNumber = phoneNumberFormatter.format(rawNumber)
                // isIncoming may be null; only an explicit true counts as incoming.
                val isIncoming = CallUtils.isIncoming(call) == true
                // Queried with the formatted number, like the timestamp and contact lookups.
                val isSpam = wasCallLogMarkedAsSpam(formattedNumber)
                // Uses the current time where the number overload takes its atTsMillis parameter.
                val alreadySpam = hadAtTsMillis(formattedNumber, isSpam = false, Instant.now().toEpochMilli())
                val inContacts = contactsService.getContactByNumber(formattedNumber) != null
                when {
                    // Example: an outgoing call with no override gives NotChecked, while an
                    // incoming call is Flagged even when isSpam is false, carrying the contact and
                    // timestamp results.
                    isIncoming.not() && isSpam.not() -> SpamCheckResult.NotChecked
                    else -> SpamCheckResult.Flagged(inContacts, alreadySpam)
                }
            }
        }
    }

    /**
     * Checks the stored overrides of the number for the given spam state and timestamp
     *
     * @param number The number that we are looking up
     * @param isSpam The spam state of the override we are looking for
     * @param sinceMillis The timestamp the override is checked against
     */
    private suspend fun hadAtTsMillis(
        number: String,
        isSpam: Boolean,
        sinceMillis: Long
    ): Boolean {
        return when {
            // An empty number short-circuits to false without a database call.
            number.isEmpty() -> false
            else -> {
                /** Run on the service scope with the shared exception handler */
                withContext(exceptionHandler + scope.coroutineContext) {
                    // True when the DAO moved the start of a row for this number, spam state and
                    // timestamp.
                    overrideDao.updateTsMillisIfNewer(number, isSpam, sinceMillis) > 0
                }
            }
        }
    }

    /**
     * Stores a user override for a number, reports it and notifies the listeners
     *
     * @param number The number whose override we want to store
     * @param isSpam The flag indicating if we are going to mark as spam or not
     */
    suspend fun mark(number: String, isSpam: Boolean) {
        when {
            // An empty number or a disabled feature makes this a silent no-op: nothing is stored,
            // reported or announced.
            number.isEmpty() -> return
            featureFlagManager.isEnabled().not() -> return
            else -> {
                /** Run on the service scope with the shared exception handler */
                withContext(exceptionHandler + scope.coroutineContext) {
                    val formattedNumber = phoneNumberFormatter.format(number)
                    // The override is keyed by the formatted number, not the raw input.
                    val overrideCall = SpamOverrideEntity(number = formattedNumber, isSpam = isSpam)
                    Logger.i("[spamOverride] marking number: $formattedNumber -> $isSpam")

                    /** Persist the override locally */
                    overrideDao.upsert(overrideCall)

                    /** Enqueue unique work per number, replacing any report of it that is still pending */
                    workManager.enqueueUniqueWork(
                        "report-number_$formattedNumber",
                        ExistingWorkPolicy.REPLACE,
                        ReportNumberWorker.createRequest(formattedNumber, isSpam)
                    )

                    // Runs after the upsert and enqueue, so a listener that re-checks the number
                    // can read the stored override. Listeners are called on the scope's io context
                    // and receive the number as passed in, not the formatted one.
                    listeners.values.forEach {
                        // A listener whose weak reference has been cleared is skipped rather than
                        // removed.
                        it.get()?.onSpamChanged(number, isSpam)
                    }
                }
            }
        }
    }

    /**
     * Checks if the number was marked as spam or not
     *
     * @return true if the number was marked as SPAM or false if it was not
     */
    private suspend fun wasCallLogMarkedAsSpam(number: String): Boolean {
        return when {
            // An empty number returns false without a query.
            number.isEmpty() -> false
            else -> {
                /** Run on the service scope with the shared exception handler */
                withContext(exceptionHandler + scope.coroutineContext) {
                    // The DAO's isOverridden answer is the only source of the spam flag here.
                    overrideDao.isOverridden(number)
                }
            }
        }
    }

    /** A handler which is going to handle all exceptions that may arise within its coroutine calls */
    private class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * Called by coroutines only for an exception that reaches this handler uncaught; it
         * records the throwable in Crashlytics, then logs it, and rethrows nothing.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(exception, "[spamOverride] Something went wrong while handling spam indicator overrides")
        }
    }
}
