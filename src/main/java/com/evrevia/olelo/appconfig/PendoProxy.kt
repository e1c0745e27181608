/*
 * Wraps the Pendo SDK so that setup, event tracking and session start happen only when a feature
 * flag allows it. Every public call is launched on one shared scope whose dispatcher runs a single
 * coroutine at a time, so callers never block and Pendo calls never overlap. The SupervisorJob
 * keeps one failing call from cancelling the scope, so later calls still run.
 */
package com.evrevia.olelo.appconfig

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import o.DispatcherProvider
import app.core.FeatureFlags
import app.core.Logger
import sdk.pendo.io.Pendo
import sdk.pendo.io.PendoPhasesCallbackInterface
import java.util.Locale

object PendoProxy {

    // Parallelism of 1, so Pendo calls run one at a time
    private val scope = CoroutineScope(DispatcherProvider.default().limitedParallelism(1) + SupervisorJob())
    /**
     * This is evaluated on first access only and then cached for the object's life, so later
     * changes to the flag are not seen in this process.
     */
    private val enabledFlag = lazy { isPendoAvailable() }

    private fun isPendoAvailable() = FeatureFlags.isPendoEnabled

    val isEnabled: Boolean
        get() = enabledFlag.value

    fun initPendo(context: Context) {
        scope.launch {
            if (isEnabled) {
                val pendoOptions = Pendo.PendoOptions.Builder()
                    .build()

                Pendo.setDebugMode(false)

                Pendo.setup(
                    context,
                    "YOUR_PENDO_APP_KEY",
                    pendoOptions,
                    object : PendoPhasesCallbackInterface {
                        override fun onInitComplete() {
                            Logger.d("Pendo init complete")
                        }

                        override fun onInitFailed() {
                            Logger.d("Pendo init failed")
                        }
                    }
                )
            }
        }
    }

    fun trackEvent(eventName: String, properties: Map<String, Any?>) {
        scope.launch {
            if (isEnabled) {
                Pendo.track(eventName, properties)
            }
        }
    }

    fun updatePendoSession(visitorID: String?, email: String?) {
        scope.launch {
            if (isEnabled) {
                // With a default locale of en_US, this sends language "en" and country "US".
                val locale = Locale.getDefault()
                val country = locale.country
                val language = locale.language
                // Visitor attributes are only sent when an email is known
                val attributes = mapOf(
                    "email" to email,
                    "iso_6391_language" to language,
                    "iso_3166_country" to country
                ).takeIf { !email.isNullOrEmpty() }
                // Attributes are null when email is null or empty, so the session then starts with
                // only the visitor ID, which may itself be null.
                Pendo.startSession(visitorID, null, attributes, null)
                Pendo.pauseGuides(false)
            }
        }
    }
}
