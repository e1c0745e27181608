package common

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import app.core.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app restrictions an administrator set for this app (managed configuration), read again on
 * each refresh.
 */
@Singleton
class RestrictionsReader @Inject constructor(@ApplicationContext private val context: Context) {
    var restrictions: Bundle = Bundle()
        private set

    fun refresh() {
        val manager = context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        restrictions = manager.applicationRestrictions ?: Bundle()
        Logger.i("[restrictions] ${restrictions.keySet().size} app restrictions")
    }
}
