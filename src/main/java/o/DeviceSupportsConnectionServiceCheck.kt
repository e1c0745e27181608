/*
 * Whether the device can take a self-managed ConnectionService at all: it has Android's telecom
 * feature.
 */
package o

import android.content.Context
import android.content.pm.PackageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class DeviceSupportsConnectionServiceCheck @Inject constructor(@ApplicationContext private val context: Context) {
    fun isSupported(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELECOM)
}
