/*
 * Wraps consent and opt-out operations in coroutines: a core initialization routine sets up the
 * API client and preferences, then best-effort config and background sync, and always finishes by
 * signalling completion. Opt-out lookups check the email, build a request, await the remote answer
 * and turn the outcome into a UOOMResult, which reportSyncResult maps onto a (Boolean, String?)
 * callback. The private Function2 classes adapt callback-style responses into resumptions of a
 * suspended continuation, so each must resume exactly once per call.
 */
/*
 * Keeps one process-wide SDK object that stores a per-user opt-out flag in preferences, keeps it
 * in step with the server, and submits consent and DSR forms. init creates the instance. The
 * constructor launches setup on a background coroutine, which sets isFullyInitialized, may start a
 * periodic timer, and then fires the init callback. Replies from /GetUOOMDetails go through
 * setUOOMSignal, which writes the preference keys, records the active user and sync time, applies
 * consent and notifies the opt-out listener. Zero-argument reads and the timer use that stored
 * user and timestamp to decide when to refresh. DSR forms work only after fetchSdkConfig has
 * stored a config with a portal URL.
 */
package com.quasavo.ucm

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import com.google.gson.Gson
import com.quasavo.ucm.integration.ConsentManager
import com.quasavo.ucm.logger.SDKLogger
import com.quasavo.ucm.model.DSRType
import com.quasavo.ucm.model.SDKConfig
import com.quasavo.ucm.model.UOOMRequest
import com.quasavo.ucm.view.DSRFormActivity
import com.quasavo.ucm.view.DSRFormWebView
import core.ComponentManager
import core.PreferenceManager
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import kotlin.jvm.functions.Function2

/**
 * The constructor is private, so instances come only from init. appId, clientId and language stay
 * as properties for logging and getUrlComponents, while context and debug are used only during
 * construction.
 */
class MeruUCM private constructor(
    context: Context,
    private var appId: String,
    private var clientId: String,
    private var language: String,
    debug: Boolean
) {
    /**
     * Companion state is shared by every caller and outlives a single instance until clearInstance
     * resets it. It is read and written from the init caller, the setup coroutine and network
     * callbacks, which is why most fields are volatile.
     */
    companion object {
        const val SDK_VERSION = "1.2.5"

        /**
         * Set once by init and cleared by clearInstance; getInstance throws while it is null.
         */
        @Volatile
        private var instance: MeruUCM? = null

        /**
         * Written only by onSdkConfigFetched, and only when the fetched config has a non-blank
         * privacyPortalLoaderUrl. getDsrFormUrl reads it, so it stays null until fetchSdkConfig
         * succeeds.
         */
        @Volatile
        private var config: SDKConfig? = null

        /**
         * A single listener slot: each setOptOutListener call replaces the previous listener, and
         * triggerOptOutListener calls it after every stored opt-out change.
         */
        @Volatile
        private var optOutListener: ((Boolean) -> Unit)? = null
        
        // Track if SDK is fully initialized and ready
        @Volatile
        private var isFullyInitialized = false
        
        // Callback for when initialization completes
        @Volatile
        private var initCallback: ((Boolean) -> Unit)? = null

        // Preference keys
        private const val KEY_USER_EMAIL = "meruucm_email"
        /**
         * Email and phone are kept by storeUserIdentifiers for getUserDetails and background sync.
         * They are separate from the default_user_id key, though setUOOMSignal writes both.
         */
        private const val KEY_USER_PHONE = "meruucm_phone"
        /**
         * The prefix is joined with the email; for example, email "e" gives key "last_sync_e",
         * which holds the epoch millis of the last stored server result.
         */
        private const val KEY_LAST_SYNC_PREFIX = "last_sync_"

        // Sync strategy configuration
        private var syncStrategy: SyncStrategy = SyncStrategy.CONSERVATIVE

        /**
         * Returns true once an instance has been created
         */
        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        /**
         * Returns true once the asynchronous initialization has completed
         */
        @JvmStatic
        fun isFullyInitialized(): Boolean = isFullyInitialized

        /**
         * Initialize MeruUCM SDK with async initialization pattern to avoid UI blocking
         * 
         * @param context Application or Activity context
         * @param appId Application identifier
         * @param clientId Client identifier  
         * @param defaultLanguage Default language code
         * @param debug Enable debug logging
         * @param syncStrategy Synchronization strategy for background sync
         * @param onComplete Callback invoked when SDK is fully initialized and ready to use
         */
        @JvmStatic
        @JvmOverloads
        fun init(
            context: Context,
            appId: String,
            clientId: String,
            defaultLanguage:String="en",
            debug:Boolean=false,
            syncStrategy: SyncStrategy = SyncStrategy.CONSERVATIVE,
            onComplete: (Boolean) -> Unit
        ) {
            // These checks throw IllegalArgumentException straight to the caller before any state
            // changes, so a blank argument leaves the SDK untouched.
            require(appId.isNotBlank()) { "AppId cannot be empty" }
            require(clientId.isNotBlank()) { "ClientId cannot be empty" }
            require(defaultLanguage.isNotBlank()) { "DefaultLanguage cannot be empty" }

            // The strategy is replaced on every call, even when an instance already exists, so a
            // later init can change how often cached reads trigger sync.
            this.syncStrategy = syncStrategy
            
            // Only the first call builds an instance; later calls ignore their appId, clientId,
            // language and debug values. They also report true at once, even if the first
            // instance's setup has not finished.
            if (instance == null) {
                // Set the callback before creating instance
                initCallback = onComplete
                // initCallback must be stored before construction, because the constructor
                // launches the setup coroutine that reads and clears it when done.
                instance = MeruUCM(context, appId, clientId, defaultLanguage, debug)
                // Callback will be invoked when truly ready
            } else {
                // Already initialized, invoke callback immediately
                onComplete(true)
            }
        }

        /**
         * Direct access to instance - use isInitialized to check readiness
         */
        @JvmStatic
        fun getInstance(): MeruUCM {
            // Returns the instance as soon as init has run, even before isFullyInitialized turns
            // true.
            return instance ?: throw IllegalStateException("MeruUCM not initialized. Call init() first.")
        }

        @JvmStatic
        fun getSDKVersion(): String = SDK_VERSION
        
        /**
         * Clear instance and cleanup SDK state
         * Call this before re-initialization to ensure clean state
         */
        @JvmStatic
        fun clearInstance() {
            // The instance is cleaned up first (timer stopped, coroutines cancelled) before
            // references are dropped. Then every companion field, including the listener, the init
            // flag and the config, is reset so the next init starts from scratch.
            try {
                instance?.cleanup()
                instance = null
                optOutListener = null
                initCallback = null
                isFullyInitialized = false
                config = null
                ComponentManager.cleanup()
                SDKLogger.d("MeruUCM", "MeruUCM instance and event listener cleared")
            } catch (e: Exception) {
                // Exceptions are logged and not rethrown; fields after the failing step keep their
                // values.
                SDKLogger.e("MeruUCM", "Error during clearInstance: ${e.message}", e)
            }
        }

        @JvmStatic
        fun setBackgroundSyncEnabled(enabled: Boolean) {
            // Does nothing when no instance exists, so calling this before init has no effect and
            // the flag is not remembered for a later instance.
            instance?.let {
                it.backgroundSyncEnabled = enabled
                if (enabled) {
                    // startBackgroundSync still returns early under MANUAL_ONLY, so enabling sync
                    // here starts no timer in that mode.
                    it.startBackgroundSync()
                } else {
                    it.stopBackgroundSync()
                }
                SDKLogger.d("MeruUCM", "Background sync ${if (enabled) "enabled" else "disabled"}")
            }
        }

        @JvmStatic
        fun setSyncStrategy(strategy: SyncStrategy) {
            // Only changes the value read by later checks. A timer that is already running keeps
            // the interval it was started with until startBackgroundSync runs again.
            this.syncStrategy = strategy
            SDKLogger.d("MeruUCM", "Sync strategy changed to: $strategy")
        }

        @JvmStatic
        fun getSyncStrategy(): SyncStrategy = syncStrategy

        /**
         * Override the API base URL
         */
        @JvmStatic
        fun overrideApiUrl(baseUrl: String) {
            ComponentManager.overrideApiUrl(baseUrl)
            SDKLogger.d("MeruUCM", "API base URL overridden to: $baseUrl")
        }

        /**
         * Reset the API base URL to its default
         */
        @JvmStatic
        fun resetApiUrl() {
            ComponentManager.resetToDefaultUrl()
            SDKLogger.d("MeruUCM", "API base URL reset to default")
        }
    }

    /**
     * Holds the application context weakly, and callers check get() for null. File upload and the
     * full-screen form report an error in that case, and createPreferenceManager throws
     * IllegalStateException.
     */
    private val contextRef = WeakReference(context.applicationContext)

    /**
     * Built on first access by Kotlin's default synchronized lazy, so the timer thread and
     * coroutines share one PreferenceManager. If the context is gone, that access throws and the
     * next access tries again.
     */
    internal val preferenceManager by lazy {
        createPreferenceManager()
    }

    // Coroutine scope for background tasks
    private val scope = CoroutineScope(
        kotlinx.coroutines.Dispatchers.Default + SupervisorJob()
    )
    /**
     * Holds the one periodic timer. startBackgroundSync always stops and replaces it, and
     * stopBackgroundSync sets it back to null.
     */
    private var syncExecutor: ScheduledExecutorService? = null
    /**
     * Defaults to true; setBackgroundSyncEnabled changes it and startBackgroundSync checks it.
     */
    private var backgroundSyncEnabled = true
    
    /**
     * Async initialization entry point
     * Works in both Activity and Non-Activity contexts
     */
    private fun initializeAsync(context: Context) {
        // Runs setup on the scope's Default dispatcher so the constructor returns at once. The
        // scope's SupervisorJob keeps one failed child coroutine from cancelling the others.
        scope.launch {
            runInitialization(context)
        }
    }
    
    /**
     * The whole setup runs on a background thread, so initCallback is also invoked off the main
     * thread. The discarded createPreferenceManager call throws if the context is gone, which
     * stops setup before isFullyInitialized is set and before the callback fires.
     */
    private suspend fun initializeInternal(context: Context) {
        // Make sure preferences are accessible
        createPreferenceManager()

        // Initialize base components
         initializeComponents(context)

        
        // Mark as fully initialized - ready for use
        isFullyInitialized = true
        // Fires only after isFullyInitialized is true, so a callback that reads getUOOMDetails()
        // gets cached values rather than the not-ready false.
        triggerInitCallback(true)
    }

    /**
     * Clearing initCallback after a normal return makes it run once. If it throws, the exception
     * is logged and the field keeps the callback until clearInstance.
     */
    private fun triggerInitCallback(success: Boolean) {
        SDKLogger.d("MeruUCM", "Triggering initialization callback with success=$success")
        try {
            initCallback?.invoke(success)
            initCallback = null // Clear callback after invocation
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error triggering initialization callback: ${e.message}", e)
        }
    }
    
    private fun initializeComponents(context: Context) {
        SDKLogger.d("MeruUCM", "MeruUCM initialized for GUID: $appId")

        // Initialize background sync timer if enabled
        if (backgroundSyncEnabled) {
            // Starts the timer only while the flag is still true; startBackgroundSync applies its
            // own MANUAL_ONLY check.
            startBackgroundSync()
        }
    }


    /**
     * Get DSR form URL
     * @return DSR form URL or null if config not available
     */
    private fun getDsrFormUrl(): String? {
        // Reads the companion config, so the URL is shared across instances and is null until
        // onSdkConfigFetched has stored a config.
        return try {
            val url = config?.privacyPortalLoaderUrl
            // A blank or missing URL is reported as null, which sends both form views down their
            // error branch.
            if (url.isNullOrBlank()) {
                SDKLogger.e(
                    "MeruUCM",
                    "DSR URL not available - config must be fetched from server first",
                    null
                )
                null
            } else {
                url
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error getting DSR form URL: ${e.message}", e)
            null
        }
    }

    /**
     * Build comprehensive URL components
     */
    fun getUrlComponents(): Map<String, String> {
        // Builds a map of six string values. isOptout comes from the zero-argument getUOOMDetails,
        // so it is "false" before setup finishes or when no default user is stored.
        return try {
            val isOptedOut = getUOOMDetails()
            // Email and phone come from the KEY_USER_EMAIL and KEY_USER_PHONE entries; a null
            // value becomes an empty string below.
            val (email, phone) = getUserDetails()

            mapOf(
                "appId" to appId,
                "clientId" to clientId,
                "lang" to language,
                "isOptout" to isOptedOut.toString(),
                "email" to (email ?: ""),
                "phone" to (phone ?: "")
            )
        } catch (e: Exception) {
            // The fallback keeps the same six keys with neutral values, so callers get a full map
            // on both paths.
            SDKLogger.e("MeruUCM", "Error getting URL components: ${e.message}", e)
            mapOf(
                "appId" to appId,
                "clientId" to clientId,
                "lang" to language,
                "isOptout" to "false",
                "email" to "",
                "phone" to ""
            )
        }
    }

    /**
     * Get consent types
     * @param onResult Callback function
     */
    fun getConsentTypes(onResult: (types: List<DSRType>?, error: String?) -> Unit) {
        // Exceptions from the caller's callback are caught inside invokeCallback. The outer catch
        // therefore handles failures thrown synchronously by ComponentManager.get, not errors in
        // caller code.
        try {
            SDKLogger.d("MeruUCM", "Fetching Consent Types from /getallconsenttypes")
            ComponentManager.get("/getallconsenttypes") { success, data ->
                if (success && !data.isNullOrBlank()) {
                    try {
                        // Gson parses the body as a JSON array of DSRType; a body that is not an
                        // array throws and becomes the parsing error below.
                        val typesArray = Gson().fromJson(data, Array<DSRType>::class.java)
                        invokeCallback(onResult, typesArray.toList(), null)
                    } catch (e: Exception) {
                        SDKLogger.e("MeruUCM", "Error parsing Consent types: ${e.message}", null)
                        invokeCallback(
                            onResult,
                            null,
                            "Error parsing Consent types: ${e.message}"
                        )
                    }
                } else {
                    SDKLogger.e("MeruUCM", "Failed to fetch Consent types.", null)
                    invokeCallback(
                        onResult,
                        null,
                        "Failed to fetch Consent types."
                    )
                }
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error getting consent types: ${e.message}", e)
            invokeCallback(onResult, null, "Error getting consent types: ${e.message}")
        }
    }

    /**
     * Get consent types (Async)
     * @return Pair of (types list, error message)
     */
    suspend fun getConsentTypesAsync(): Pair<List<DSRType>?, String?> {
        // Bridges the callback into a suspend call. Errors arrive inside the Pair rather than as
        // exceptions, and the coroutine waits until getConsentTypes reports.
        return suspendCoroutine { continuation ->
            getConsentTypes { types, error -> continuation.resume(Pair(types, error)) }
        }
    }

    /**
     * Get DSR types
     * @param onResult Callback function
     */
    fun getDSRTypes(onResult: (types: List<DSRType>?, error: String?) -> Unit) {
        try {
            SDKLogger.d("MeruUCM", "Fetching DSR Types from /getalldsrtypes")
            // Same flow as getConsentTypes, sent to /getalldsrtypes and parsed into the same
            // DSRType array shape.
            ComponentManager.get("/getalldsrtypes") { success, data ->
                if (success && !data.isNullOrBlank()) {
                    try {
                        val typesArray = Gson().fromJson(data, Array<DSRType>::class.java)
                        invokeCallback(onResult, typesArray.toList(), null)
                    } catch (e: Exception) {
                        SDKLogger.e("MeruUCM", "Error parsing DSR types: ${e.message}", null)
                        invokeCallback(onResult, null, "Error parsing DSR types: ${e.message}")
                    }
                } else {
                    SDKLogger.e("MeruUCM", "Failed to fetch DSR types.", null)
                    invokeCallback(onResult, null, "Failed to fetch DSR types.")
                }
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error getting DSR types: ${e.message}", e)
            invokeCallback(onResult, null, "Error getting DSR types: ${e.message}")
        }
    }

    /**
     * Get DSR types (Async)
     * @return Pair of (types list, error message)
     */
    suspend fun getDSRTypesAsync(): Pair<List<DSRType>?, String?> {
        // Same bridge as getConsentTypesAsync, applied to DSR types.
        return suspendCoroutine { continuation ->
            getDSRTypes { types, error -> continuation.resume(Pair(types, error)) }
        }
    }

    /**
     * Retrieves consent status.
     * @param email User's email address (required for backend lookup)
     * @param phone User's phone number (optional, for identity matching)
     * @param ids Additional identifiers (optional)
     * @return Boolean indicating local status (backend call is async background operation)
     */
    @JvmOverloads
    fun getUOOMDetails(email: String, phone: String? = null, ids: List<String> = emptyList()): Boolean {
        // Returns the locally stored flag at once. The server refresh started below completes
        // later, so only later reads reflect it, never this call's result.
        return try {
            // A blank email throws here, and the catch turns it into false without any network
            // call.
            require(email.isNotBlank()) { "Email cannot be empty" }
            SDKLogger.d("MeruUCM", "Fetching UOOM Details for $email and phone $phone")

            val requestBody = buildUOOMRequest(email, phone, ids)

            // True when the email key or any email-plus-identifier key is true. For example, email
            // "e", phone "p" and ids ["x"] check meruuoom_e, meruuoom_e_x and meruuoom_e_p.
            val localOptOut = hasLocalOptOut(email, phone, ids)
            SDKLogger.d("MeruUCM", "Local opt-out: $localOptOut")

            // Refresh from the server in the background
            refreshUOOMDetails(requestBody, email, phone, ids)

            localOptOut
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error getting UOOM details: ${e.message}", e)
            false
        }
    }

    /**
     * Reads cached consent status for the default user (non-blocking).
     * Background sync is automatically triggered if needed.
     */
    fun getUOOMDetails(): Boolean {
        // A non-blocking read for the active user recorded by setUOOMSignal. It returns false
        // before setup ends, when no user is stored, or on any error.
        return try {
            if (!isFullyInitialized) {
                SDKLogger.d("MeruUCM", "SDK not ready yet, returning false for safe 3rd party SDK initialization")
                return false
            }
            val userEmail = preferenceManager.getString("default_user_id")
            if (userEmail.isNullOrEmpty()) {
                SDKLogger.d("MeruUCM", "No cached user email, returning false")
                false
            } else {
                // The cached flag is returned even when the sync below starts, so the fresh value
                // only shows on a later read.
                val cached = preferenceManager.getBoolean("meruuoom_$userEmail", false)
                SDKLogger.d("MeruUCM", "Cached UOOM status for $userEmail: $cached")
                // Starts a server refresh only when the strategy's interval has passed since the
                // last stored result.
                triggerBackgroundSyncIfNeeded(userEmail)
                cached
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error reading cached UOOM status: ${e.message}", e)
            false
        }
    }

    /**
     * Fetches the consent status from the server for the given identifiers.
     */
    suspend fun getUOOMDetailsAsync(
        email: String,
        phone: String? = null,
        ids: List<String> = emptyList()
    ): UOOMResult = withContext(kotlinx.coroutines.Dispatchers.Default) {
        // Waits for the server and stores a valid reply through setUOOMSignal. A failed request,
        // or a reply other than true or false, comes back as Success(false), so Error arises only
        // from a blank email or a thrown exception.
        try {
            require(email.isNotBlank()) { "Email cannot be empty" }
            val requestBody = buildUOOMRequest(email, phone, ids)
            UOOMResult.Success(fetchUOOMDetails(requestBody, email, phone, ids))
        } catch (e: Exception) {
            UOOMResult.Error(e.message ?: "Unknown error", e)
        }
    }

    /**
     * Reads the cached consent status for the default user.
     */
    suspend fun getUOOMDetailsAsync(): UOOMResult = withContext(kotlinx.coroutines.Dispatchers.Default) {
        // Reads only local preferences, with no network call; Error means no active user has been
        // stored yet.
        try {
            val userId = preferenceManager.getString("default_user_id")
            if (!userId.isNullOrEmpty()) {
                val isOptedOut = preferenceManager.getBoolean("meruuoom_$userId")
                SDKLogger.d("MeruUCM", "Local async UOOM status for $userId: $isOptedOut")
                UOOMResult.Success(isOptedOut)
            } else {
                UOOMResult.Error("No default user ID found")
            }
        } catch (e: Exception) {
            UOOMResult.Error(e.message ?: "Unknown error", e)
        }
    }

    /**
     * Manually syncs the consent status of the cached user with the server.
     * The callback is delivered on the main thread.
     */
    @JvmOverloads
    fun syncUOOMStatus(onResult: ((Boolean, String?) -> Unit)? = null) {
        SDKLogger.d("MeruUCM", "Manual UOOM sync requested")
        // Uses the active user and the stored phone. With no active user, the callback runs at
        // once on the calling thread rather than on the main thread.
        val email = preferenceManager.getString("default_user_id")
        if (email.isNullOrEmpty()) {
            SDKLogger.w("MeruUCM", "No cached user email for sync")
            onResult?.invoke(false, "No user email cached")
            return
        }
        val phone = preferenceManager.getString(KEY_USER_PHONE)
        scope.launch {
            try {
                // getUOOMDetailsAsync reports a failed server call as Success(false), so the
                // callback's first argument is false only for a blank email or an exception.
                val result = getUOOMDetailsAsync(email, phone)
                withContext(Dispatchers.Main) {
                    onResult?.invoke(result is UOOMResult.Success, (result as? UOOMResult.Error)?.message)
                }
            } catch (e: Exception) {
                SDKLogger.e("MeruUCM", "Manual sync error: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    onResult?.invoke(false, e.message)
                }
            }
        }
    }

    /**
     * Set UOOM signal
     * @param isOptedOut Whether user opted out
     * @param email User's email address (required for storage key)
     * @param phone User's phone number (optional)
     * @param ids Additional identifiers (optional)
     * @param skipTimestampUpdate Whether to leave the sync timestamp unchanged (default: false)
     */
    internal fun setUOOMSignal(
        isOptedOut: Boolean,
        email: String,
        phone: String? = null,
        ids: List<String>? = null,
        skipTimestampUpdate: Boolean = false
    ) {
        // The only place that writes meruuoom_ keys: every server result that changes the stored
        // opt-out state passes through here.
        SDKLogger.d("MeruUCM", "Setting UOOM signal: $isOptedOut for $email")
        try {
            require(email.isNotBlank()) { "Email cannot be empty" }

            // This key and default_user_id are what the zero-argument getUOOMDetails reads, so a
            // signal for a new email switches the active user.
            preferenceManager.putBoolean("meruuoom_$email", isOptedOut)
            // Store this email as the default/active user for any subsequent zero-arg calls
            preferenceManager.putString("default_user_id", email)

             // Store user identifiers for background sync
             storeUserIdentifiers(email, phone)

            // Per-identifier keys get the same flag. For example, email "e", phone "p" and ids
            // ["x"] write meruuoom_e_x and meruuoom_e_p; null ids with a null phone write none.
            val allIds = (ids.orEmpty()) + listOfNotNull(phone)
            allIds.forEach { id ->
                preferenceManager.putBoolean("meruuoom_${email}_$id", isOptedOut)
            }

            // triggerBackgroundSyncIfNeeded compares against this timestamp, so writing it here
            // puts off the next automatic sync by a full interval.
            if (!skipTimestampUpdate) {
                updateSyncTimestamp(email)
            }

            // Consent is applied only while the context is still reachable; then the listener
            // fires. Both run on the thread that called this method.
            contextRef.get()?.let { ConsentManager.applyConsent(it, isOptedOut) }
            triggerOptOutListener(isOptedOut)

            SDKLogger.d("MeruUCM", "UOOM signal updated successfully")
        } catch (e: Exception) {
            // Errors, including a blank email, are logged and not rethrown, so nothing propagates
            // back into the network callback that called this method.
            SDKLogger.e("MeruUCM", "Error setting UOOM signal: ${e.message}", e)
        }
    }

    /**
     * The listener is stored in the companion and is not called with the current value when
     * registered. It stays set across instances until clearInstance.
     */
    fun setOptOutListener(listener: (Boolean) -> Unit) {
        SDKLogger.d("MeruUCM", "setOptOutListener called on thread: ${Thread.currentThread().name}")
        optOutListener = listener
    }


    /**
     * Set language
     */
    fun setLanguage(lang: String) {
        // A blank value is rejected and logged, keeping the previous language, which
        // getUrlComponents reports as lang.
        try {
            require(lang.isNotBlank()) { "Language cannot be empty" }
            language = lang
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error setting language: ${e.message}", e)
        }
    }

    /**
     * Embedded DSR form view (WebView)
     */
    fun embeddedDSRFormView(view: DSRFormWebView) {
        // Loads the portal URL into the given view; without a fetched config nothing is loaded and
        // only an error is logged.
        try {
            getDsrFormUrl()?.let { view.loadUrl(it)}
                ?: SDKLogger.e(
                    "MeruUCM",
                    "DSR form requires online connectivity - config not available.",
                    null
                )
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error loading embedded DSR form: ${e.message}", e)
        }
    }

    /**
     * Full screen DSR form view (Activity)
     * @param requestCode Request code for DSR form. -1 means no request code is passed.
     */
    @JvmOverloads
    fun fullScreenDSRFormView(requestCode: Int = -1) {
        try {
            // Starts from the application context, which is why the NEW_TASK flag is set on the
            // intent.
            contextRef.get()?.let { context ->
                getDsrFormUrl()?.let { url ->
                    val intent = Intent(context, DSRFormActivity::class.java).apply {
                        putExtra("DSR_URL", url)
                        // -1 is the default meaning no code; any other value travels as an extra,
                        // since startActivity returns no result to a caller.
                        if (requestCode != -1) {
                            putExtra("REQUEST_CODE", requestCode)
                        }
                        // Required when starting an activity from a non-activity context
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                } ?: SDKLogger.e(
                    "MeruUCM",
                    "DSR form requires online connectivity - config not available.",
                    null
                )
            } ?: SDKLogger.e("MeruUCM", "Context is no longer available", null)
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error opening full screen DSR form: ${e.message}", e)
        }
    }

    /**
     * Submit Consent in background
     */
    @JvmOverloads
    fun submitConsent(
        dsrRequestId: String,
        fields: List<Map<String, String>>,
        fileUri: Uri? = null,
        context: Context? = null,
        onResult: (Boolean, String?) -> Unit
    ) {
        // Builds a multipart form with dsrRequestId, the fields list as JSON (for example
        // [{"k":"v"}]) and an optional file part, then posts it to /submitconsent. Every outcome
        // reaches onResult through notifyCallback.
        try {
            require(dsrRequestId.isNotBlank()) { "DSR Request ID cannot be empty" }
            // A blank id or an empty list throws here and is reported through the catch as a
            // failed submission, without a network call.
            require(fields.isNotEmpty()) { "Fields cannot be empty" }

            val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("dsrRequestId", dsrRequestId)
            bodyBuilder.addFormDataPart("fields", Gson().toJson(fields))

            if (fileUri != null) {
                // The explicit context takes priority over the stored application context; either
                // one is needed only to read the file.
                val ctx = context ?: contextRef.get()
                if (ctx == null) {
                    notifyCallback(onResult, false, "Context is required when fileUri is provided")
                    return
                }
                // Stops before any request when the file cannot be opened, is over the size limit,
                // or fails to read.
                val (success, errorMessage) = attachUploadFile(fileUri, ctx, bodyBuilder)
                if (!success) {
                    notifyCallback(onResult, false, errorMessage)
                    return
                }
            }

            SDKLogger.d(
                "MeruUCM",
                "Submitting Consent with${if (fileUri != null) "" else "out"} file to /submitconsent"
            )
            // onConsentSubmitResult logs the outcome and replaces a null message with "Unknown
            // error" before calling back.
            ComponentManager.postMultipart("/submitconsent", bodyBuilder.build()) { success, msg ->
                onConsentSubmitResult(onResult, success, msg)
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error submitting consent: ${e.message}", e)
            notifyCallback(onResult, false, "Error submitting consent: ${e.message}")
        }
    }

    /**
     * Submit DSR in background
     */
    @JvmOverloads
    fun submitDSR(
        dsrRequestId: String,
        fields: List<Map<String, String>>,
        fileUri: Uri? = null,
        context: Context? = null,
        onResult: (Boolean, String?) -> Unit
    ) {
        // Same form layout and validation as submitConsent, posted to /submitdsr with its own
        // result handler.
        try {
            require(dsrRequestId.isNotBlank()) { "DSR Request ID cannot be empty" }
            require(fields.isNotEmpty()) { "Fields cannot be empty" }

            val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("dsrRequestId", dsrRequestId)
            bodyBuilder.addFormDataPart("fields", Gson().toJson(fields))

            if (fileUri != null) {
                val ctx = context ?: contextRef.get()
                if (ctx == null) {
                    notifyCallback(onResult, false, "Context is required when fileUri is provided")
                    return
                }
                val (success, errorMessage) = attachUploadFile(fileUri, ctx, bodyBuilder)
                if (!success) {
                    notifyCallback(onResult, false, errorMessage)
                    return
                }
            }

            val uri = "/submitdsr"

            SDKLogger.d(
                "MeruUCM",
                "Submitting DSR with${if (fileUri != null) "" else "out"} file to $uri"
            )
            ComponentManager.postMultipart(uri, bodyBuilder.build()) { success, msg ->
                onDsrSubmitResult(onResult, success, msg)
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error submitting DSR: ${e.message}", e)
            notifyCallback(onResult, false, "Error submitting DSR: ${e.message}")
        }
    }

    /**
     * Submit Consent (Async/Coroutine)
     */
    suspend fun submitConsentAsync(
        dsrRequestId: String, fields: List<Map<String, String>>, fileUri: Uri? = null,
        context: Context? = null
    ): Pair<Boolean, String?> =
        suspendCoroutine { submitConsent(dsrRequestId, fields, fileUri, context) {  success, message ->
            it.resume(Pair(success, message)) }
        }
     /**
     * Submit DSR (Async/Coroutine)
     */
    suspend fun submitDSRAsync(
        dsrRequestId: String, fields: List<Map<String, String>>, fileUri: Uri? = null,
        context: Context? = null
    ): Pair<Boolean, String?> =
        suspendCoroutine { submitDSR(dsrRequestId, fields, fileUri, context) { success, message ->
                it.resume(Pair(success, message)) }
        }

    /**
     * Clears default user data (useful for logout scenarios)
     */
    fun clearDefaultUserId() {
        // Removes only the active-user and identity keys; per-user meruuoom_ flags and last_sync_
        // timestamps remain. Afterwards, zero-argument reads return false and the timer skips sync
        // until a new signal is stored.
        try {
            preferenceManager.remove("default_user_id")
            preferenceManager.remove(KEY_USER_EMAIL)
            preferenceManager.remove(KEY_USER_PHONE)
            SDKLogger.d("MeruUCM", "Default user ID cleared")
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error clearing default user ID: ${e.message}", e)
        }
    }

    /**
     * Stores user identifiers for background sync
     */
    private fun storeUserIdentifiers(email: String, phone: String?) {
        // A null phone leaves any previously stored phone in place, since only a non-null value is
        // written.
        try {
            preferenceManager.putString(KEY_USER_EMAIL, email)
            phone?.let { preferenceManager.putString(KEY_USER_PHONE, it) }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error storing user identifiers: ${e.message}", e)
        }
    }

    /* -------------------- HELPER METHODS -------------------- */

    /**
     * Build UOOM request details
     */
    private fun buildUOOMRequest(
        email: String, phone: String?, ids: List<String>
    ): UOOMRequest =
        UOOMRequest(email, ids, phone)

    /**
     * Initialize PreferenceManager safely
     */
    private fun createPreferenceManager(): PreferenceManager {
        // Builds a new PreferenceManager on each call; a lost context or a constructor failure is
        // logged and rethrown as IllegalStateException.
        return try {
            PreferenceManager(contextRef.get() ?: throw IllegalStateException("Context lost"))
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Failed to initialize PreferenceManager: ${e.message}", e)
            throw IllegalStateException("PreferenceManager initialization failed", e)
        }
    }

    /**
     * Start background timer
     */
    @Synchronized
    private fun startBackgroundSync() {
        // Returns without creating a timer when sync is disabled or the strategy is MANUAL_ONLY.
        if (!backgroundSyncEnabled || syncStrategy == SyncStrategy.MANUAL_ONLY) {
            SDKLogger.d("MeruUCM", "Background sync timer disabled")
            return
        }

        // Stops the previous executor first, so at most one timer runs per instance.
        stopBackgroundSync()

        // CONSERVATIVE gives 1,800,000 ms, which the log below prints as 1800s. The MANUAL_ONLY
        // branch is there because the when must cover every value.
        val intervalMs = when (syncStrategy) {
            SyncStrategy.AGGRESSIVE -> 60_000L // 1 minute
            SyncStrategy.BALANCED -> 300_000L // 5 minutes
            SyncStrategy.CONSERVATIVE -> 1800_000L // 30 minutes
            SyncStrategy.MANUAL_ONLY -> return
        }

        syncExecutor = Executors.newSingleThreadScheduledExecutor().apply {
            // The first run waits one full interval, since the initial delay equals the period.
            // The task never throws, which matters because scheduleAtFixedRate stops all future
            // runs after a run throws.
            scheduleAtFixedRate({
                runBackgroundSyncTask()
            }, intervalMs, intervalMs, TimeUnit.MILLISECONDS)
        }

        SDKLogger.d(
            "MeruUCM", "Background sync timer started with ${intervalMs / 1000}s interval"
        )
    }

    /**
     * Background sync task
     */
    private fun runBackgroundSyncTask() {
        // The timer only calls triggerBackgroundSyncIfNeeded; the interval check there decides
        // whether a request is actually sent.
        try {
            val email = preferenceManager.getString("default_user_id")
            if (!email.isNullOrEmpty()) {
                SDKLogger.d("MeruUCM", "Automatic background sync timer triggered for $email")
                triggerBackgroundSyncIfNeeded(email)
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error in automatic background sync timer: ${e.message}", e)
        }
    }

    /**
     * Stop background timer
     */
    @Synchronized
    private fun stopBackgroundSync() {
        // Shuts down gracefully with a one-second wait, then forces it. An interruption or other
        // error also forces shutdownNow before the field is cleared.
        syncExecutor?.let {
            try {
                it.shutdown()
                if (!it.awaitTermination(1, TimeUnit.SECONDS)) {
                    it.shutdownNow()
                }
                SDKLogger.d("MeruUCM", "Background sync timer stopped")
            } catch (e: Exception) {
                SDKLogger.e("MeruUCM", "Error stopping background sync timer: ${e.message}", e)
                it.shutdownNow()
            }
        }
        syncExecutor = null
    }

    /**
     * Trigger background sync if conditions are met
     */
    private fun triggerBackgroundSyncIfNeeded(email: String) {
        SDKLogger.d("MeruUCM", "triggerBackgroundSyncIfNeeded called for $email on thread: ${Thread.currentThread().name}")
        try {
            // Checked first, so MANUAL_ONLY never reaches the interval math or a network call.
            if (syncStrategy == SyncStrategy.MANUAL_ONLY) {
                SDKLogger.d("MeruUCM", "Background sync disabled (MANUAL_ONLY mode)")
                return
            }

            val syncInterval = when (syncStrategy) {
                SyncStrategy.AGGRESSIVE -> 60_000L
                SyncStrategy.BALANCED -> 300_000L
                SyncStrategy.CONSERVATIVE -> 1800_000L
                SyncStrategy.MANUAL_ONLY -> Long.MAX_VALUE
            }

            val key = "$KEY_LAST_SYNC_PREFIX$email"
            // A missing timestamp reads as 0, so elapsed equals the current epoch time and the
            // first check for a user always syncs.
            val lastSync = preferenceManager.getLong(key, 0L)
            val elapsed = System.currentTimeMillis() - lastSync

            // For example, CONSERVATIVE with the last stored result 600,000 ms ago gives 600,000 <
            // 1,800,000, so sync is skipped; at 1,800,000 ms or more it runs.
            if (elapsed < syncInterval) {
                SDKLogger.d(
                    "MeruUCM",
                    "Background sync skipped for $email (last sync: ${elapsed / 1000}s ago, interval: ${syncInterval / 1000}s)"
                )
                return
            }

            SDKLogger.d(
                "MeruUCM", "Triggering background sync for $email (${elapsed / 1000}s since last sync)"
            )

            // Fire-and-forget on the instance scope, and the result is dropped. The timestamp only
            // moves when a valid reply reaches setUOOMSignal, so a failed request is retried on
            // the next check.
            scope.launch {
                val phone = preferenceManager.getString(KEY_USER_PHONE)
                getUOOMDetailsAsync(email, phone)
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error triggering background sync for $email: ${e.message}", e)
        }
    }

    /**
     * Notify the opt-out listener
     */
    private fun triggerOptOutListener(isOptedOut: Boolean) {
        SDKLogger.d("MeruUCM", "triggerOptOutListener called with isOptedOut=$isOptedOut on thread: ${Thread.currentThread().name}")

        try {
            // Listener exceptions are caught here so they cannot abort setUOOMSignal after its
            // writes.
            optOutListener?.invoke(isOptedOut)
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error triggering opt-out listener: ${e.message}", e)
        }
    }

    /**
     * Update sync timestamp
     */
    internal fun updateSyncTimestamp(email: String) {
        try {
            // Stores wall-clock epoch millis under last_sync_ plus the email.
            preferenceManager.putLong(
                "$KEY_LAST_SYNC_PREFIX$email", System.currentTimeMillis()
            )
            SDKLogger.d("MeruUCM", "Updated sync timestamp for $email")
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error updating sync timestamp for $email: ${e.message}", e)
        }
    }

    /**
     * Get user details
     */
    fun getUserDetails(): Pair<String?, String?> {
        return try {
            // Either value is null when it was never stored, and any failure returns (null, null).
            val email = preferenceManager.getString(KEY_USER_EMAIL)
            val phone = preferenceManager.getString(KEY_USER_PHONE)
            Pair(email, phone)
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error getting user details: ${e.message}", e)
            Pair(null, null)
        }
    }

    /**
     * Clear all data
     */
    fun clearData() {
        try {
            // Delegates to PreferenceManager.clear and only logs failures, so callers cannot tell
            // whether it ran.
            preferenceManager.clear()
            SDKLogger.d("MeruUCM", "All data cleared")
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error clearing data: ${e.message}", e)
        }
    }

    /**
     * Check local UOOM signal (helper method)
     */
    private fun hasLocalOptOut(email: String, phone: String?, ids: List<String>?): Boolean {
        return try {
            // A true email-level key decides the result alone. Otherwise, any true identifier key
            // makes the result true, and errors count as not opted out.
            if (preferenceManager.getBoolean("meruuoom_$email", false)) {
                return true
            }
            val allIds = (ids.orEmpty()) + listOfNotNull(phone)
            allIds.any { id ->
                preferenceManager.getBoolean(
                    "meruuoom_${email}_$id",
                    false
                )
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error checking UOOM signal: ${e.message}", e)
            false
        }
    }

    /**
     * Fetch the UOOM status from the server and store it locally
     */
    private suspend fun fetchUOOMDetails(
        requestBody: UOOMRequest,
        email: String,
        phone: String?,
        ids: List<String>
    ): Boolean = suspendCoroutine { continuation ->
        try {
            // The reply is trimmed and converted with toBooleanStrictOrNull, so " true\n" is true,
            // but "True" or "1" is null and leaves storage untouched.
            ComponentManager.post("/GetUOOMDetails", requestBody) { success, data ->
                val isOptedOut = if (success) data?.trim()?.toBooleanStrictOrNull() else null
                if (isOptedOut != null) {
                    setUOOMSignal(isOptedOut, email, phone, ids)
                }
                // An unknown or failed reply resumes with false rather than with an exception.
                continuation.resume(isOptedOut ?: false)
            }
        } catch (e: Exception) {
            // Only a synchronous throw from ComponentManager.post resumes with an exception, which
            // getUOOMDetailsAsync turns into UOOMResult.Error.
            continuation.resumeWithException(e)
        }
    }

    /**
     * Refresh UOOM details in background
     */
    private fun refreshUOOMDetails(
        requestBody: UOOMRequest,
        email: String,
        phone: String?,
        ids: List<String>?
    ) {
        try {
            val url = "/GetUOOMDetails"
            // The caller does not wait; onUOOMResponse stores a valid reply later.
            ComponentManager.post(url, requestBody) { success, result ->
                onUOOMResponse(email, phone, ids, success, result)
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error refreshing UOOM details: ${e.message}", e)
        }
    }

    /**
     * Attach file to request body
     */
    private fun attachUploadFile(
        fileUri: Uri,
        context: Context,
        formBodyBuilder: MultipartBody.Builder
    ): Pair<Boolean, String> {
        return try {
            val contentResolver = context.contentResolver
            val inputStream = contentResolver.openInputStream(fileUri)

            // A null stream from the content resolver is reported as an invalid file, without
            // touching the form.
            if (inputStream == null) {
                Pair(false, "Invalid file: Cannot open input stream")
            } else {
                val fileName = getFileName(fileUri, contentResolver)
                // At most one byte over the limit is read into memory before the size check, and
                // use closes the stream.
                val maxFileSize = 10 * 1024 * 1024 // 10 MB
                val fileBytes = inputStream.use { readUpTo(it, maxFileSize + 1) }

                // The limit is 10 * 1024 * 1024 = 10,485,760 bytes: a file of exactly that size
                // passes, and one byte more fails.
                if (fileBytes.size > maxFileSize) {
                    Pair(false, "File too large. Maximum size is 10MB")
                } else {
                    // The part is always sent as application/octet-stream, whatever the file type.
                    val mediaType = "application/octet-stream".toMediaTypeOrNull()
                    val requestBody = fileBytes.toRequestBody(mediaType)
                    formBodyBuilder.addFormDataPart("file", fileName, requestBody)
                    Pair(true, "File processed successfully")
                }
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error processing file upload: ${e.message}", e)
            Pair(false, "File processing error: ${e.message}")
        }
    }

    private fun readUpTo(input: java.io.InputStream, limit: Int): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (out.size() < limit) {
            val n = input.read(buffer, 0, minOf(buffer.size, limit - out.size()))
            if (n < 0) break
            out.write(buffer, 0, n)
        }
        return out.toByteArray()
    }

    /**
     * Get file name from URI
     */
    private fun getFileName(uri: Uri, contentResolver: ContentResolver): String {
        return try {
            // Looks up the provider's DISPLAY_NAME. A null cursor, a missing column, a null value
            // or any exception all give "upload_file".
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0) {
                    cursor.moveToFirst()
                    cursor.getString(nameIndex) ?: "upload_file"
                } else "upload_file"
            } ?: "upload_file"
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error getting file name: ${e.message}", e)
            "upload_file"
        }
    }

    /* -------------------- CALLBACK HANDLERS -------------------- */

    /**
     * Handle UOOM response
     */
    private fun onUOOMResponse(
        email: String, phone: String?, ids: List<String>?, success: Boolean, dat: String?
    ) {
        // Parses as strictly as fetchUOOMDetails, but a blank body is rejected up front and
        // failures are only logged.
        if (!success || dat.isNullOrBlank()) {
            SDKLogger.e("MeruUCM", "Failed to fetch UOOM details.")
            return
        }
        try {
            val result = dat.trim().toBooleanStrictOrNull()

            if (result == null) {
                // Response was success but not "true" or "false"
                SDKLogger.e("MeruUCM", "Invalid Boolean response: $dat")
                return
            }

            // ids may be null here; setUOOMSignal treats null as no extra identifiers.
            setUOOMSignal(result, email, phone, ids)
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Failed to parse UOOM response: ${e.message}")
        }
    }

    /**
     * Handle consent submit result
     */
    private fun onConsentSubmitResult(
        callback: (Boolean, String?) -> Unit, success: Boolean, message: String?
    ) {
        if (success) SDKLogger.i("MeruUCM", "Consent submission succeeded.")
        else SDKLogger.e("MeruUCM", "Consent submission failed: $message")

        // A success without a message also arrives as "Unknown error", so only the Boolean tells
        // success from failure.
        notifyCallback(callback, success, message ?: "Unknown error")
    }

    /**
     * Handle DSR submit result
     */
    private fun onDsrSubmitResult(
        callback: (Boolean, String?) -> Unit, success: Boolean, message: String?
    ) {
        if (success) SDKLogger.i("MeruUCM", "DSR submission succeeded.")
        else SDKLogger.e("MeruUCM", "DSR submission failed: $message")

        notifyCallback(callback, success, message ?: "Unknown error")
    }

    /* -------------------- EXECUTION HELPERS -------------------- */

    /**
     * Safe callback invocation
     */
    private fun notifyCallback(
        callback: (Boolean, String?) -> Unit, success: Boolean, message: String?
    ) {
        try {
            // Catches exceptions thrown by caller code, so they never escape into
            // ComponentManager's callback or reach the submit methods' outer catch, which would
            // report a second result.
            callback.invoke(success, message)
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error in callback execution: ${e.message}", e)
        }
    }

    /**
     * Safe callback invocation with type T and message
     */
    private fun <T> invokeCallback(callback: (T?, String?) -> Unit, data: T?, message: String?) {
        // Generic counterpart used by the type fetches, with the same shielding from exceptions.
        try {
            callback.invoke(data, message)
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error in callback execution: ${e.message}", e)
        }
    }

    /**
     * Cleanup SDK resources
     */
    fun cleanup() {
        try {
            // Stops the timer before cancelling the scope. After cancel, coroutines launched on
            // this instance are cancelled too, so a cleaned-up instance no longer syncs;
            // clearInstance drops it.
            stopBackgroundSync()
            scope.cancel()
            SDKLogger.d("MeruUCM", "MeruUCM cleaned up")
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error during cleanup: ${e.message}", e)
        }
    }

    /**
     * Kotlin runs initializers in text order, so this block must stay below contextRef, scope and
     * the other fields. If it were moved earlier, initializeAsync would launch on a scope that is
     * not yet set.
     */
    init {
        try {
            SDKLogger.setEnableLogcat(debug)
            SDKLogger.d("MeruUCM", "MeruUCM constructor starting for GUID: $appId")
            
            // Schedule async initialization to avoid blocking UI thread
            initializeAsync(context.applicationContext)

        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Failed to initialize MeruUCM: ${e.message}", e)
            // Construction errors are rethrown as IllegalStateException, so init propagates them
            // after setting initCallback but before storing the instance.
            throw IllegalStateException("MeruUCM initialization failed", e)
        }
    }

    /**
     * Fetches SDK configuration from the GetConfig endpoint
     */
    fun fetchSdkConfig() {
        // Must succeed before either DSR form view can load anything; onSdkConfigFetched handles
        // the result.
        try {
            SDKLogger.d("MeruUCM", "Fetching SDK config from /GetConfig")
            ComponentManager.get("/GetConfig") { success, data ->
                onSdkConfigFetched(success, data)
            }
        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error fetching SDK config: ${e.message}", e)
        }
    }

    private fun onSdkConfigFetched(success: Boolean, dat: String?) {
        if (success && !dat.isNullOrBlank()) {
            try {
                // Clean the string - remove escape characters and surrounding quotes
                val cleanedData = dat.replace("\\", "").removeSurrounding("\"")

                // Parses the text after every backslash and one pair of surrounding quotes have
                // been removed. For example, the wrapped string "{\"a\":\"u\"}" becomes {"a":"u"},
                // and backslashes inside values are removed as well.
                val fetchedConfig = Gson().fromJson(cleanedData, SDKConfig::class.java)

                // Validate config has required fields
                if (fetchedConfig?.privacyPortalLoaderUrl.isNullOrBlank()) {
                    // A config without a portal URL is discarded, and any earlier config is kept.
                    SDKLogger.w("MeruUCM", "SDK config received but privacy portal URL is missing")
                    return
                }
                // Shared through the companion until clearInstance resets it.
                config = fetchedConfig
                SDKLogger.i("MeruUCM", "SDK Config loaded successfully")
            } catch (e: Exception) {
                SDKLogger.e("MeruUCM", "Failed to parse config: ${e.message}", e)
            }
        } else {
            // A failed or empty response leaves any previous config in place.
            SDKLogger.w(
                "MeruUCM",
                "Failed to fetch SDK config - DSR forms will not be available until config is loaded"
            )
        }
    }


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
            val isOptedOut = fetchUOOMDetails(
                 requestBody = uoomRequest,
                 email = email,
                 phone = type,
                 ids = consentTypes
             )
            UOOMResult.Success(isOptedOut = isOptedOut)

        } catch (e: Exception) {
            SDKLogger.e("MeruUCM", "Error fetching UOOM details: ${e.message}", e)
            // A null exception message falls back to "Unknown error", so Error.message is never
            // null.
            UOOMResult.Error(
                message = e.message ?: "Unknown error",
                cause = e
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
                preferenceManager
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
            isFullyInitialized = true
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
                        isOptedOut = boolValue,
                        email = email,
                        phone = type,
                        ids = consentTypes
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
