/*
 * Leaves the app for the device's home screen, closing the activities of the app's task.
 */
package o

import android.app.Activity
import android.content.Intent

object HomeNavigation {
    fun goHomeAndClearStack(activity: Activity) {
        activity.startActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        activity.finishAffinity()
    }
}
