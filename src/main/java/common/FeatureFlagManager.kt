package common

import android.content.Context
import app.core.FeatureFlags
import com.evrevia.olelo.featureflag.model.AgreementVariationRemoteConfig
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The flags and remote settings of the newer screens and services, read from [FeatureFlags]'
 * store: a value received from remote configuration wins over the default here.
 */
@Singleton
class FeatureFlagManager @Inject constructor(@ApplicationContext context: Context) {
    init {
        FeatureFlags.init(context)
    }

    /** Spam labels, blocked callers and contact favourites share this one switch. */
    fun isEnabled(): Boolean = FeatureFlags.flag(CALLER_CONTROLS, true)

    fun isMarkNotSpamEnabled(): Boolean = FeatureFlags.flag(MARK_NOT_SPAM, true)

    fun isFeatureEnabled(): Boolean = FeatureFlags.flag(MAX_FLAGS, false)

    /** How many call log entries are loaded. */
    fun getCallLogsLimit(): Int = FeatureFlags.value(CALL_LOGS_LIMIT)?.toIntOrNull() ?: DEFAULT_CALL_LOGS_LIMIT

    /** Revenue per call minute reported to attribution. */
    fun rate(): Double = FeatureFlags.value(RATE)?.toDoubleOrNull() ?: 0.0

    /** Where logs are uploaded; null when no target is configured. */
    fun getLogsUploadTarget(): String? = FeatureFlags.value(LOGS_UPLOAD_TARGET)?.takeIf { it.isNotBlank() }

    /** Every value received from remote configuration; empty before any arrived. */
    fun rawFlags(): Map<String, String> = FeatureFlags.remoteValues()

    /** The agreement versions the user must have accepted, from a JSON array in remote configuration. */
    fun getAgreementVariations(): List<AgreementVariationRemoteConfig> {
        val json = FeatureFlags.value(AGREEMENT_VARIATIONS) ?: return emptyList()
        return runCatching { Gson().fromJson(json, Array<AgreementVariationRemoteConfig>::class.java).toList() }
            .getOrDefault(emptyList())
    }

    companion object {
        const val CALLER_CONTROLS = "callerControls"
        const val MARK_NOT_SPAM = "markNotSpam"
        const val MAX_FLAGS = "maxFlags"
        const val CALL_LOGS_LIMIT = "callLogsLimit"
        const val RATE = "revenueRatePerMinute"
        const val LOGS_UPLOAD_TARGET = "logsUploadTarget"
        const val AGREEMENT_VARIATIONS = "agreementVariations"
        const val DEFAULT_CALL_LOGS_LIMIT = 100
    }
}
