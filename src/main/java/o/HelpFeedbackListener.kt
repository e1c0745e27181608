package o

/** Told when the help-and-feedback flag it registered for changes (see FeatureFlags.registerListener). */
fun interface HelpFeedbackListener {
    fun onFeedbackKey(key: String)
}
