/*
 * Reconciles the server's UOOM opt-out status for one identifier with the value cached in
 * preferences. It reads the stored phone, queries through getUOOMDetailsAsync, and then branches
 * on the sealed result. Only a Success with a differing value calls setUOOMSignal, while a
 * matching value just refreshes the sync timestamp. Every failure path only logs.
 */
package com.quasavo.ucm

import com.quasavo.ucm.logger.SDKLogger

/**
 * Background sync - runs in separate coroutine
 */
internal suspend fun MeruUCM.backgroundSync(identifier: String) {
    SDKLogger.d("MeruUCM", "Background sync coroutine launched for $identifier on thread: ${Thread.currentThread().name}")
    try {
        // Stored phone number, may be absent
        val phone = preferenceManager.getString("meruucm_phone")

        val result = getUOOMDetailsAsync(identifier, phone)


        when (result) {
            is UOOMResult.Success -> {
                SDKLogger.d("MeruUCM", "Background sync completed for $identifier. Server status: ${result.isOptedOut}")
                    // The cached flag defaults to false, so a first sync with no stored key and a
                    // server value of true counts as a change.
                    val previousStatus = preferenceManager.getBoolean("meruuoom_$identifier", false)
                    if (previousStatus != result.isOptedOut) {
                        SDKLogger.i("MeruUCM", "UOOM status changed from $previousStatus to ${result.isOptedOut} for $identifier (cross-device sync)")

                        setUOOMSignal(result.isOptedOut, identifier, phone)
                    } else {
                        SDKLogger.d("MeruUCM", "UOOM status unchanged for $identifier (${result.isOptedOut})")
                        updateSyncTimestamp(identifier)
                    }


            }
            is UOOMResult.Error -> {
                SDKLogger.w("MeruUCM", "Background sync failed for $identifier: ${result.message}")
            }
            UOOMResult.NetworkUnavailable -> {
                SDKLogger.w("MeruUCM", "Background sync skipped for $identifier: Network unavailable")
            }
            UOOMResult.NotInitialized -> {
                SDKLogger.w("MeruUCM", "Background sync skipped for $identifier: SDK not initialized")
            }
        }
    } catch (e: Exception) {
        // Any exception is logged and swallowed, so a failed sync never propagates to the
        // coroutine that launched it.
        SDKLogger.e("MeruUCM", "Background sync error for $identifier: ${e.message}", e)
    }
}
