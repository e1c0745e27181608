package app.core

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import o.HelpFeedbackListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's feature flags. A flag's value comes from Firebase Remote Config when it has one, else
 * from the values received through [applyRemoteValues] (kept in the "feature_flags" preferences
 * file; listeners registered for a key are told when its value changes), else from the default
 * given here. Until [init] has run only Remote Config and the defaults are read.
 */
object FeatureFlags {
    const val INTERCOM_FOR_HELP_FEEDBACK = "intercomForHelpFeedback"
    const val BETA_BUILD = "betaBuild"
    const val ECHO_CANCELLATION_SETTING = "echoCancellationSetting"
    const val IN_PERSON_CAPTIONING = "inPersonCaptioning"
    const val PENDO = "pendo"

    private const val TABLE = "feature_flags"

    @Volatile
    private var prefs: SharedPreferences? = null
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<PreferenceChangeListener>>()

    /** The signed-in user, for remote configuration targeted per user. */
    @Volatile
    var userId: String? = null

    @JvmStatic
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(TABLE, Context.MODE_PRIVATE)
    }

    /** Stores values received from remote configuration and tells the listeners of each changed key. */
    @JvmStatic
    fun applyRemoteValues(values: Map<String, String>) {
        val store = prefs ?: return
        val changed = values.filter { (key, value) -> store.getString(key, null) != value }.keys
        store.edit().apply { values.forEach { (key, value) -> putString(key, value) } }.apply()
        changed.forEach { key -> listeners[key]?.forEach { it.onPreferenceChanged(key) } }
    }

    /** Every value received from remote configuration so far. */
    @JvmStatic
    fun remoteValues(): Map<String, String> =
        prefs?.all.orEmpty().mapNotNull { (key, value) -> (value as? String)?.let { key to it } }.toMap()

    @JvmStatic
    fun value(key: String): String? =
        runCatching { FirebaseRemoteConfig.getInstance().getString(key) }.getOrNull()?.takeIf { it.isNotEmpty() }
            ?: prefs?.getString(key, null)

    @JvmStatic
    fun flag(key: String, default: Boolean): Boolean = value(key)?.toBooleanStrictOrNull() ?: default

    @JvmStatic
    fun addListener(key: String, listener: PreferenceChangeListener) {
        listeners.getOrPut(key) { CopyOnWriteArrayList() }.add(listener)
    }

    @JvmStatic
    fun registerListener(key: String, listener: HelpFeedbackListener) =
        addListener(key) { listener.onFeedbackKey(it) }

    @JvmStatic
    fun isBetaBuild(): Boolean = flag(BETA_BUILD, false)

    @JvmStatic
    fun isEchoCancellationSettingEnabled(): Boolean = flag(ECHO_CANCELLATION_SETTING, true)

    @JvmStatic
    fun isInPersonCaptioningEnabled(): Boolean = flag(IN_PERSON_CAPTIONING, true)

    @JvmStatic
    fun isIntercomEnabled(): Boolean = flag(INTERCOM_FOR_HELP_FEEDBACK, true)

    @JvmStatic
    val isPendoEnabled: Boolean
        get() = flag(PENDO, true)
}

/** Hands the flags object to classes that take it as a constructor parameter. */
@Module
@InstallIn(SingletonComponent::class)
object FeatureFlagsModule {
    @Provides
    fun featureFlags(): FeatureFlags = FeatureFlags
}
