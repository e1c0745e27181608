package common

/** The experiments the app can take part in, each under its feature-flag key. */
sealed class ExperimentFlags(val key: String) {
    sealed class Group(key: String) : ExperimentFlags(key) {
        object CallActivity : Group("experimentCallActivity")
        object CallLog : Group("experimentCallLog")
    }

    sealed class Background(key: String) : ExperimentFlags(key) {
        object StopInBackground : Background("experimentStopInBackground")
        object KeepAlive : Background("experimentKeepAlive")
    }
}
