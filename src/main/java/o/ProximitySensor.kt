/*
 * Turns the screen off while the phone is held to the ear during a call on the earpiece, through
 * the system's proximity wake lock.
 */
package o

import android.content.Context
import android.os.PowerManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProximitySensor @Inject constructor(@ApplicationContext private val context: Context) {
    private val wakeLock: PowerManager.WakeLock? by lazy {
        context.getSystemService(PowerManager::class.java)
            ?.takeIf { it.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK) }
            ?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "olelo:proximity")
    }

    @Synchronized
    fun enable() {
        wakeLock?.takeIf { !it.isHeld }?.acquire()
    }

    @Synchronized
    fun disable() {
        wakeLock?.takeIf { it.isHeld }?.release()
    }
}
