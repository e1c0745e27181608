/*
 * Vibrates the device in a pattern of off/on durations (milliseconds), played the given number of
 * times in a row.
 */
package o

import android.content.Context
import android.media.AudioAttributes
import android.os.VibrationEffect
import android.os.VibratorManager

object VibrationHelper {
    /** With ringing true the vibration has the ringtone's usage, else that of touch feedback. */
    fun vibrate(context: Context, pattern: LongArray, times: Int, ringing: Boolean) {
        val vibrator = context.getSystemService(VibratorManager::class.java)?.defaultVibrator ?: return
        if (!vibrator.hasVibrator() || times < 1) return
        val timings = LongArray(pattern.size * times) { pattern[it % pattern.size] }
        val usage = if (ringing) AudioAttributes.USAGE_NOTIFICATION_RINGTONE else AudioAttributes.USAGE_ASSISTANCE_SONIFICATION
        vibrator.vibrate(
            VibrationEffect.createWaveform(timings, -1),
            AudioAttributes.Builder().setUsage(usage).build(),
        )
    }
}
