/*
 * Wraps consent and opt-out operations in coroutines: a core initialization routine sets up the
 * API client and preferences, then best-effort config and background sync, and always finishes by
 * signalling completion. Opt-out lookups check the email, build a request, await the remote answer
 * and turn the outcome into a UOOMResult, which reportSyncResult maps onto a (Boolean, String?)
 * callback. The private Function2 classes adapt callback-style responses into resumptions of a
 * suspended continuation, so each must resume exactly once per call.
 */
package com.quasavo.ucm

import android.content.Context
import com.quasavo.ucm.logger.SDKLogger
import com.quasavo.ucm.model.DSRType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.functions.Function2

class MeruUCM() {
    // MARK: - Core SDK

    private suspend fun fetchUOOMDetails(
        email: String,
        type: String,
        consentTypes: List<String>
    ): UOOMResult {
        // Every failure, including the blank-email check, is caught below and returned as
        // UOOMResult.Error rather than thrown, so callers only ever receive a result object.
        return try {
            // Whitespace-only input such as "  " counts as blank and yields an Error whose message
            // is "Email cannot be empty".
            if (email.isBlank()) {
                throw IllegalArgumentException("Email cannot be empty")
            }

            val uoomRequest = buildUOOMRequest(email, type, consentTypes)

            hasLocalOptOut(email, type, consentTypes)
            val isOptedOut = requestUOOMDetails(
                 request = uoomRequest,
                 email = email,
                 type = type,
                 consentTypes = consentTypes
             )
            UOOMResult.Success(isOptedOut = isOptedOut)

        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error fetching UOOM details: ${e.message}", e)
            // A null exception message falls back to "Unknown error", so Error.message is never
            // null.
            UOOMResult.Error(
                message = e.message ?: "Unknown error",
                exception = e
            )
        }
    }

    private suspend fun runInitialization(context: Context) {
        // Only ApiClient and PreferenceManager failures clear this flag; config and sync-timer
        // failures are logged as warnings and leave it true.
        var initSuccess = true

        // This outer catch handles anything thrown outside the inner blocks, such as a failure in
        // the logging calls themselves.
        try {
            SDKLogger.d("MeruUCM", "Starting async SDK initialization on thread: ${Thread.currentThread().name}")

            try {
                SDKLogger.d("MeruUCM", "Initializing ApiClient...")
                ApiClient.init(context, appId, clientId)
                SDKLogger.d("MeruUCM", "ApiClient initialization completed")
                initSuccess = true
            } catch (e: Exception) {
                SDKLogger.e("MeruUCM", "ApiClient initialization failed: ${e.message}", e)
                initSuccess = false
            }

            try {
                SDKLogger.d("MeruUCM", "Initializing PreferenceManager...")
                getPreferenceManager()
                SDKLogger.d("MeruUCM", "PreferenceManager initialization completed")
            } catch (e: Exception) {
                SDKLogger.e("MeruUCM", "PreferenceManager initialization failed: ${e.message}", e)
                initSuccess = false
            }

            // Config fetch - try but don't fail core functionality
            try {
                SDKLogger.d("MeruUCM", "Fetching SDK config...")
                fetchSdkConfig()
                SDKLogger.d("MeruUCM", "SDK config fetch completed")
            } catch (e: Exception) {
                SDKLogger.w("MeruUCM", "SDK config fetch failed, but SDK remains functional: ${e.message}")
            }

            // Timer setup - try but don't fail core functionality
            try {
                SDKLogger.d("MeruUCM", "Starting background sync timer...")
                startBackgroundSync()
                SDKLogger.d("MeruUCM", "Background sync timer started")
            } catch (e: Exception) {
                SDKLogger.w("MeruUCM", "Background sync timer failed to start: ${e.message}")
            }

            SDKLogger.d("MeruUCM", "✅ Async SDK initialization completed successfully")

        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "❌ Async initialization failed: ${e.message}", e)
            initSuccess = false
        } finally {
            // The SDK is marked initialized either way; the callback reports whether core setup succeeded.
            fullyInitialized = true
            triggerInitCallback(initSuccess)
        }
    }

    /**
     * Success passes (isOptedOut, null) and Error passes (false, message), so a false first
     * argument alone does not tell "not opted out" from failure; callers must also check whether
     * the message is null.
     */
    private fun reportSyncResult(result: UOOMResult, callback: ((Boolean, String?) -> Unit)?) {
        when (result) {
            is UOOMResult.Success -> {
                SDKLogger.d("MeruUCM", "Manual sync completed: ${result.isOptedOut}")
                callback?.invoke(result.isOptedOut, null)
            }

            is UOOMResult.Error -> {
                SDKLogger.e("MeruUCM", "Manual sync failed: ${result.message}")
                callback?.invoke(false, result.message)
            }

            else -> {
                // Any UOOMResult subtype other than Success or Error also reports false, with a
                // fixed generic message.
                callback?.invoke(false, "Sync failed")
            }
        }
    }

    private fun reportSyncFailure(e: Exception, callback: ((Boolean, String?) -> Unit)?) {
        // The message handed on may be null when the exception carries none.
        callback?.invoke(false, e.message)
    }

    /**
     * Bridges a (success, response) callback into a suspended Boolean lookup and records the
     * parsed value through setUOOMSignal before resuming.
     */
    private class BooleanResponseCallback(
        private val continuation: kotlin.coroutines.Continuation<Boolean>,
        private val ucm: MeruUCM,
        private val email: String,
        private val type: String,
        private val consentTypes: List<String>
    ) : Function2<Boolean, String?, Unit> {

        fun onBooleanResponse(success: Boolean, response: String?) {
            // A failed call, a null response and a blank response all resume with the same generic
            // failure exception.
            if (success && !response.isNullOrBlank()) {
                try {
                    val value = response.trim()
                    // Parsing is strict and case-sensitive: " true\n" trims to "true" and gives
                    // true, but "TRUE" or "1" gives null and is rejected below.
                    val boolValue = value.toBooleanStrictOrNull()

                    if (boolValue == null) {
                        continuation.resumeWithException(Exception("Invalid Boolean response: $response"))
                        return
                    }

                    // The signal is stored before the caller resumes, so it is already saved when
                    // the suspended call returns; if storing throws, the catch resumes with that
                    // exception instead.
                    ucm.setUOOMSignal(
                        value = boolValue,
                        email = email,
                        type = type,
                        consentTypes = consentTypes
                    )

                    continuation.resume(boolValue)

                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            } else {
                continuation.resumeWithException(Exception("Failed to fetch UOOM details"))
            }
        }

        override fun invoke(success: Boolean, response: String?) {
            onBooleanResponse(success, response)
        }
    }

    /**
     * Has no failure path: the success flag and message are always delivered together as a Pair
     * for the caller to inspect.
     */
    private class StatusResultCallback(
        private val continuation: kotlin.coroutines.Continuation<Pair<Boolean, String>>
    ) : Function2<Boolean, String, Unit> {
        override fun invoke(success: Boolean, message: String) {
            continuation.resume(Pair(success, message))
        }
    }

    private class SignalResultCallback(
        private val continuation: kotlin.coroutines.Continuation<Pair<Boolean, String>>
    ) : Function2<Boolean, String, Unit> {
        override fun invoke(isSuccess: Boolean, msg: String) {
            continuation.resume(Pair(isSuccess, msg))
        }
    }

    /**
     * A non-null error string wins even when a list is also supplied, and a null list without an
     * error becomes an empty list.
     */
    private class DsrTypeListFetchCallback(
        private val continuation: kotlin.coroutines.Continuation<List<DSRType>>
    ) : Function2<List<DSRType>?, String?, Unit> {

        fun onResult(result : List<DSRType>?, exception : String?) {
            if (exception != null) {
                continuation.resumeWithException(Exception(exception))
            } else {
                continuation.resume(result ?: emptyList())
            }
        }

        override fun invoke(result: List<DSRType>?, exception: String?) {
            onResult(result, exception)
        }
    }

    /**
     * Follows the same rules as DsrTypeListFetchCallback: an error message resumes with an
     * exception built from it, otherwise a null result resumes as an empty list.
     */
    private class DsrTypeListCallback(
        private val continuation: kotlin.coroutines.Continuation<List<DSRType>>
    ) : Function2<List<DSRType>?, String?, Unit> {
        fun onResult(result: List<DSRType>?, errorMessage: String?) {
            if (errorMessage != null) {
                continuation.resumeWithException(Exception(errorMessage))
            } else {
                continuation.resume(result ?: emptyList())
            }
        }

        override fun invoke(result : List<DSRType>?, errorMessage : String?) {
            onResult(result, errorMessage)
        }
    }
}
