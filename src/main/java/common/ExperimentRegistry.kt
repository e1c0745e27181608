package common

import android.content.Context
import app.core.FeatureFlags
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Tells whether an experiment is active: off unless remote configuration turns it on. */
@Singleton
class ExperimentRegistry @Inject constructor(@ApplicationContext context: Context) {
    init {
        FeatureFlags.init(context)
    }

    fun isEnabled(key: String): Boolean = FeatureFlags.flag(key, false)

    fun isEnabled(flag: ExperimentFlags): Boolean = isEnabled(flag.key)
}
