package app.core

/** Told when the value of a feature flag it registered for changes (see FeatureFlags.addListener). */
fun interface PreferenceChangeListener {
    fun onPreferenceChanged(key: String)
}
