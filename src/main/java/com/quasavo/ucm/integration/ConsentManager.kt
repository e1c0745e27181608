/*
 * Pushes one opt-out decision into whichever analytics and ad SDKs are present at runtime,
 * reaching each of them only through reflection so the host app does not need to depend on any of
 * them. applyConsent inverts the opt-out flag once and passes the resulting allow flag to the
 * Firebase, Mobile Ads and Facebook steps, always in that order. Each step looks up its classes by
 * name and skips itself when the SDK class is absent. Each step also wraps every sub-call in its
 * own try, so one missing method does not stop the rest. The only shared state is enableLogging,
 * which both logging helpers read.
 */
package com.quasavo.ucm.integration

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import com.quasavo.ucm.logger.SDKLogger

object ConsentManager {
    private const val TAG = "ConsentManager"

    /**
     * Gates debug messages and the extra logcat copy of errors; SDKLogger.e in logError runs
     * whatever this is set to. Defaults to false.
     */
    var enableLogging: Boolean = false

    /**
     * Applies tracking consent to Firebase, AdMob, and Facebook SDKs based on opt-out status
     *
     * @param context Application or Activity context
     * @param optedOut true if user has opted out of tracking/ads, false if they allow
     */
    @JvmStatic
    fun applyConsent(context: Context, optedOut: Boolean) {
        // Every helper takes the allow form, so true here means tracking is permitted; for
        // example, optedOut = true gives adsAllowed = false, and every SDK receives its denying
        // value.
        val adsAllowed = !optedOut
        try {
            val status = if (adsAllowed) "ALLOWED" else "DENIED"
            log("Applying consent → OptedOut: $optedOut → Tracking: $status")

            // 1. Firebase Analytics
            applyFirebaseConsent(context, adsAllowed)

            // 2. AdMob / Google Mobile Ads
            applyAdMobConsent(context, adsAllowed)

            // 3. Facebook SDK
            applyFacebookConsent(adsAllowed)

            log("Consent application completed successfully")
        } catch (e: Exception) {
            // Each helper catches its own exceptions, so applyConsent never throws to its caller;
            // a failure only produces an error log.
            logError("Error applying consent", e)
        }
    }

    private fun applyFirebaseConsent(context: Context, allow: Boolean) {
        try {
            val firebaseClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            val getInstanceMethod = firebaseClass.getMethod("getInstance", Context::class.java)
            // getInstance is static, so it is invoked with a null receiver; the object it returns
            // is the receiver for both later Firebase calls.
            val instance = getInstanceMethod.invoke(null, context)

            // Basic analytics collection
            val setCollectionEnabledMethod = firebaseClass.getMethod("setAnalyticsCollectionEnabled", Boolean::class.java)
            // Runs before the consent-map block, so the collection flag is already set even when
            // that nested block fails.
            setCollectionEnabledMethod.invoke(instance, allow)
            log("Firebase Analytics collection: ${if (allow) "ENABLED" else "DISABLED"}")

            // Consent API
            try {
                @Suppress("UNCHECKED_CAST")
                val consentTypeClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentType") as Class<out Enum<*>>
                @Suppress("UNCHECKED_CAST")
                val consentStatusClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentStatus") as Class<out Enum<*>>

                val analyticsStorage = java.lang.Enum.valueOf(consentTypeClass, "ANALYTICS_STORAGE")
                val adStorage = java.lang.Enum.valueOf(consentTypeClass, "AD_STORAGE")
                val adUserData = java.lang.Enum.valueOf(consentTypeClass, "AD_USER_DATA")
                val adPersonalization = java.lang.Enum.valueOf(consentTypeClass, "AD_PERSONALIZATION")

                val granted = java.lang.Enum.valueOf(consentStatusClass, "GRANTED")
                val denied = java.lang.Enum.valueOf(consentStatusClass, "DENIED")

                // All four consent types get the same status: GRANTED when allow is true and
                // DENIED otherwise. The last entry's inverted condition gives the same result as
                // the other three.
                val consentMap = hashMapOf(
                    analyticsStorage to if (allow) granted else denied,
                    adStorage to if (allow) granted else denied,
                    adUserData to if (allow) granted else denied,
                    adPersonalization to if (!allow) denied else granted
                )

                // Looked up with the raw Map class, because reflection matches on the erased
                // parameter type.
                val setConsentMethod = firebaseClass.getMethod("setConsent", Map::class.java)
                setConsentMethod.invoke(instance, consentMap)
                log("Firebase consent map applied: $consentMap")
            } catch (_: Exception) {
                // Any failure inside the consent-map block lands here, not only a missing API, and
                // the collection flag set above stays in effect.
                log("Firebase consent API not available (older version), using analytics collection only")
            }
        } catch (e: ClassNotFoundException) {
            log("Firebase Analytics not found in classpath - skipping Firebase consent")
        } catch (e: NoSuchMethodException) {
            // Reached when getInstance or setAnalyticsCollectionEnabled cannot be found; in that
            // case no Firebase setting is applied at all.
            logError("Firebase Analytics method not found", e)
        } catch (e: Exception) {
            logError("Failed to apply Firebase consent", e)
        }
    }

    private fun applyAdMobConsent(context: Context, allow: Boolean) {
        try {
            // Get MobileAds class and reuse for all RDP configurations
            val mobileAdsClass = try {
                // If this class is absent the whole method returns, so neither the three numbered
                // steps nor the SharedPreferences write run.
                Class.forName("com.google.android.gms.ads.MobileAds")
            } catch (_: ClassNotFoundException) {
                log("Google Mobile Ads SDK not found in classpath - skipping AdMob consent")
                return
            }

            try {
                val putPublisherFPIDMethod = mobileAdsClass.getMethod("putPublisherFirstPartyIdEnabled", Boolean::class.java)
                // A static call with a null receiver; it always passes false, whatever the allow
                // flag is.
                putPublisherFPIDMethod.invoke(null, false)
                log("AdMob putPublisherFirstPartyIdEnabled set to FALSE")
            } catch (_: IllegalStateException) {
                log("MobileAds not initialized by host app - skipping putPublisherFirstPartyIdEnabled")
            } catch (_: NoSuchMethodException) {
                log("putPublisherFirstPartyIdEnabled method not available (older AdMob version)")
            }

            // 1. RequestConfiguration with underAgeOfConsent (RDP)
            try {
                val requestConfigBuilderClass = Class.forName("com.google.android.gms.ads.RequestConfiguration\$Builder")
                val requestConfigClass = Class.forName("com.google.android.gms.ads.RequestConfiguration")

                // Starts from the configuration already set (the host's), so its other settings
                // stay; any reflective failure in this block skips only this step.
                val builder = requestConfigClass.getMethod("toBuilder").invoke(mobileAdsClass.getMethod("getRequestConfiguration").invoke(null))
                val setUnderAgeMethod = requestConfigBuilderClass.getMethod("setTagForUnderAgeOfConsent", Int::class.java)
                val buildMethod = requestConfigBuilderClass.getMethod("build")

                // Passes 1 when consent is denied and 0 when it is allowed, which matches the log
                // text below.
                setUnderAgeMethod.invoke(builder, if (!allow) 1 else 0)
                val requestConfig = buildMethod.invoke(builder)

                val setRequestConfigMethod = mobileAdsClass.getMethod("setRequestConfiguration", requestConfigClass)
                // setRequestConfiguration is static, so it takes a null receiver and the built
                // configuration object.
                setRequestConfigMethod.invoke(null, requestConfig)

                log("AdMob underAgeOfConsent set to: ${if (!allow) "TRUE (DENIED)" else "FALSE (ALLOWED)"}")
            } catch (_: Exception) {
                log("AdMob RequestConfiguration not available - using alternative approach")
            }

            // 2. AdRequest extras (RDP flag via bundle)
            try {
                val adRequestBuilderClass = Class.forName("com.google.android.gms.ads.AdRequest\$Builder")
                // Both classes must load; if the adapter class is missing, the whole bundle step
                // is skipped.
                val admobAdapterClass = Class.forName("com.google.ads.mediation.admob.AdMobAdapter")

                val requestBuilder = adRequestBuilderClass.getDeclaredConstructor().newInstance()
                val addExtrasMethod = adRequestBuilderClass.getMethod(
                    "addNetworkExtrasBundle",
                    Class::class.java,
                    Bundle::class.java
                )
                val buildMethod = adRequestBuilderClass.getMethod("build")

                val extras = Bundle().apply {
                    // Uses the key rdp with the same mapping as step 1: 1 for denied and 0 for
                    // allowed.
                    putInt("rdp", if (!allow) 1 else 0)
                }

                addExtrasMethod.invoke(requestBuilder, admobAdapterClass, extras)
                buildMethod.invoke(requestBuilder)

                log("AdMob AdRequest built with RDP: $extras")
            } catch (_: Exception) {
                log("AdMob AdRequest builder not available - using SharedPreferences approach")
            }

            // 3. SharedPreferences approach (persistent RDP flag)
            try {
                // Writes to the app's default preferences file, so the flag persists across
                // launches and is readable by anything that opens that file.
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefs.edit()
                editor.putInt("gad_rdp", if (!allow) 1 else 0)
                // apply commits in memory at once and writes to disk asynchronously, so the log
                // below may run before the disk write finishes.
                editor.apply()

                log("AdMob SharedPref gad_rdp set to: ${if (!allow) 1 else 0}")
            } catch (e: Exception) {
                logError("Failed to set AdMob SharedPreferences", e)
            }

        } catch (e: Exception) {
            logError("Failed to apply AdMob consent", e)
        }
    }

    private fun applyFacebookConsent(allow: Boolean) {
        try {
            val facebookSdkClass = try {
                // Same early-return pattern as the Mobile Ads step: if the SDK is absent, no
                // Facebook call is attempted.
                Class.forName("com.facebook.FacebookSdk")
            } catch (_: ClassNotFoundException) {
                log("Facebook SDK not found in classpath - skipping Facebook consent")
                return
            }

            // 1. AdvertiserIDCollectionEnabled
            try {
                val setAdvertiserIDEnabledMethod = facebookSdkClass.getMethod(
                    "setAdvertiserIDCollectionEnabled",
                    Boolean::class.java
                )
                // A static method, so the receiver is null; allow is passed through unchanged.
                setAdvertiserIDEnabledMethod.invoke(null, allow)
                log("Facebook AdvertiserIDCollectionEnabled: ${if (allow) "ENABLED" else "DISABLED"}")
            } catch (_: NoSuchMethodException) {
                log("Facebook setAdvertiserIDCollectionEnabled method not available")
            }

            // 2. Data Processing Options (LDU flag), country and state passed as 0
            try {
                val setDataProcessingOptionsMethod = facebookSdkClass.getMethod(
                    "setDataProcessingOptions",
                    Array<String>::class.java,
                    Int::class.java,
                    Int::class.java
                )

                // Allowed sends an empty option array and denied sends a single-element array with
                // LDU. Each array goes to invoke as one argument, matching the String-array
                // parameter.
                if (allow) {
                    setDataProcessingOptionsMethod.invoke(null, emptyArray<String>(), 0, 0)
                    log("Facebook setDataProcessingOptions: [ ] → LDU DISABLED")
                } else {
                    setDataProcessingOptionsMethod.invoke(null, arrayOf("LDU"), 0, 0)
                    log("Facebook setDataProcessingOptions: [\"LDU\"], country=0, state=0")
                }
            } catch (_: NoSuchMethodException) {
                log("Facebook setDataProcessingOptions method not available")
            }

            // 3. setLimitEventAndDataUsage (helper method for LDU)
            try {
                // Resolving the class by name gives the same Class object as Context::class.java.
                val contextClass = Class.forName("android.content.Context")
                val setLimitEventAndDataUsageMethod = facebookSdkClass.getMethod(
                    "setLimitEventAndDataUsage",
                    contextClass,
                    Boolean::class.java
                )

                // Passes null as the Context argument and the inverse of allow, so denied sends
                // true (limited) and allowed sends false.
                setLimitEventAndDataUsageMethod.invoke(null, null, !allow)
                log("Facebook setLimitEventAndDataUsage: ${if (!allow) "LIMITED" else "UNLIMITED"}")
            } catch (_: NoSuchMethodException) {
                log("Facebook setLimitEventAndDataUsage method not available")
            } catch (_: Exception) {
                // Catches any other failure from the lookup or the call, so this step can never
                // reach the outer catch.
                log("Facebook setLimitEventAndDataUsage failed - method signature may have changed")
            }

        } catch (e: Exception) {
            logError("Failed to apply Facebook consent", e)
        }
    }

    /**
     * Writes debug output only while enableLogging is true, so by default consent steps are
     * silent.
     */
    private fun log(message: String) {
        if (enableLogging) {
            SDKLogger.d(TAG, message)
        }
    }

    private fun logError(message: String, throwable: Throwable) {
        // Errors always go to SDKLogger; Log.e adds a logcat copy only when logging is enabled.
        SDKLogger.e(TAG, message, throwable)
        if (enableLogging) {
            Log.e(TAG, message, throwable)
        }
    }
}
