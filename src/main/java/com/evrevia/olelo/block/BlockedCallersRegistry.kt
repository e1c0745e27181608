/*
 * Keeps the set of blocked caller numbers in a database, passing every number through the phone
 * number formatter before storing or looking it up. Reads are gated by a feature flag, but add and
 * remove always write. isBlocked answers from an in-memory cache when it can: add and remove set
 * entries and clear empties it. Listeners in the map are told of each change, and all DAO work
 * runs in the registry's own scope.
 */
package com.evrevia.olelo.block

import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.withContext
import o.BlockedCallerMapper
import o.BlockedCallersListener
import o.BlockedNumberEntity
import common.Clearable
import o.DispatcherProvider
import common.FeatureFlagManager
import app.core.Logger
import o.PhoneNumberFormatter
import common.SupervisorJobs
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BlockedCallersRegistry @Inject constructor(
    private val database: CaptionCallDatabase,
    private val phoneNumberFormatter: PhoneNumberFormatter,
    private val featureFlagManager: FeatureFlagManager
) : Clearable {

    private val blockedNumberDao: BlockedNumberDao by lazy { database.getBlockedNumberDao() }
    private val scope = CoroutineScope(DispatcherProvider.dispatcher() + SupervisorJobs.create())
    private val exceptionHandler = CrashReportingExceptionHandler(CoroutineExceptionHandler.Key)

    /**
     * Maps a formatted number to its last known blocked state. A missing key means the DAO must be
     * asked.
     */
    private val resultCache: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    private var listeners: ConcurrentHashMap<String, WeakReference<BlockedCallersListener>> =
        ConcurrentHashMap()

    /**
     * Empties only the cache and leaves stored blocks alone, so the next isBlocked call for each number
     * rereads the DAO.
     */
    override fun clear() {
        resultCache.clear()
    }

    suspend fun add(number: String) {
        // Only empty input is rejected here, with no feature-flag check, so blocks are recorded
        // even while reads return nothing.
        if (number.isEmpty()) return

        withContext(exceptionHandler + scope.coroutineContext) {
            val formattedNumber = phoneNumberFormatter.format(number)
            Logger.i("[blockedNumber] blocking number: $formattedNumber")

            blockedNumberDao.insertWithDuplicateCheck(
                BlockedNumberEntity(
                    number = formattedNumber
                )
            )

            // Runs after the insert, so the cache becomes true even when the insert was skipped as
            // a duplicate. Listeners get the number as passed in, not the formatted one.
            resultCache[formattedNumber] = true
            listeners.forEach {
                it.value.get()?.add(number)
            }
        }
    }

    suspend fun getActive() = if (featureFlagManager.isEnabled()) withContext(exceptionHandler + scope.coroutineContext) {
        blockedNumberDao.getAll().map(BlockedCallerMapper::fromEntity)
    } else listOf()

    /**
     * Always asks the DAO, because the cache holds only current state and not state at a given
     * time.
     */
    suspend fun hadAtTsMillis(number: String, tsMillis: Long): Boolean {
        if (!featureFlagManager.isEnabled()) return false
        if (number.isEmpty()) return false
        return withContext(exceptionHandler + scope.coroutineContext) {
            blockedNumberDao.isBlockedSince(phoneNumberFormatter.format(number), tsMillis)
        }
    }

    suspend fun isBlocked(number: String): Boolean {
        if (!featureFlagManager.isEnabled()) return false
        if (number.isEmpty()) return false

        val formattedNumber = phoneNumberFormatter.format(number)
        // The flag and empty checks come before the cache, so a disabled flag returns false even
        // for cached numbers.
        resultCache[formattedNumber]?.let { return it }
        return withContext(exceptionHandler + scope.coroutineContext) {
            blockedNumberDao.isBlocked(formattedNumber)
        }.let {
            // A value cached meanwhile by another caller wins
            resultCache.putIfAbsent(formattedNumber, it) ?: it
        }
    }

    suspend fun remove(number: String) {
        if (number.isEmpty()) return

        withContext(exceptionHandler + scope.coroutineContext) {
            val formattedNumber = phoneNumberFormatter.format(number)
            Logger.i("[blockedNumber] removing blocked number: $formattedNumber")

            // Ends the block at the current time through the DAO's default argument. It then
            // stores false in the cache, so a value read from the DAO before the update cannot be
            // cached over it.
            blockedNumberDao.updatedEndTsMillis(formattedNumber)
            resultCache[formattedNumber] = false
            listeners.forEach {
                it.value.get()?.remove(number)
            }
        }
    }

    companion object
}
