/*
 * The runtime permissions the app needs to place and caption calls: whether all are granted, and
 * asking the user for the missing ones from the activity in front.
 */
package app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.ref.WeakReference
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance follows the activity in front for as long as the process lives, so
 * requestPermissions can show the system dialog without being given an activity.
 */
@Singleton
class PermissionsManager @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * Held weakly so this singleton does not keep an activity alive after it is paused or
     * destroyed.
     */
    private var resumedActivity = WeakReference<Activity>(null)

    /**
     * Without an Application behind the injected context, no callbacks are registered,
     * resumedActivity stays empty and requestPermissions asks for nothing.
     */
    init {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    resumedActivity = WeakReference(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    // Clears only if the pausing activity is the one recorded, so the pause of any
                    // other activity does not drop the activity in front.
                    if (resumedActivity.get() === activity) resumedActivity.clear()
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            },
        )
    }

    fun hasPermissions(): Boolean = missingPermissions().isEmpty()

    /** Asks for the missing permissions; with no activity in front, nothing is asked. */
    fun requestPermissions() {
        val missing = missingPermissions()
        val activity = resumedActivity.get() ?: return
        // With nothing missing, no dialog is shown. The answer reaches the activity's
        // onRequestPermissionsResult under REQUEST_CODE; this class does not read it, and
        // hasPermissions rechecks the grants on each call.
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    /**
     * Checks each permission against the application context, in the order of PERMISSIONS, so
     * hasPermissions is true only when all five are granted.
     */
    private fun missingPermissions(): List<String> = PERMISSIONS.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private const val REQUEST_CODE = 4711

        val PERMISSIONS = listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS,
        )
    }
}
