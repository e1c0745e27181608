/*
 * Passes changes of the global microphone mute state to a callback. On each
 * MICROPHONE_MUTE_CHANGED broadcast it reads the current mute flag from the audio system service
 * and hands it on. A null intent, or an intent with any other action, is ignored.
 */
package androidx.core.telecom.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

internal class MuteStateReceiver() : BroadcastReceiver() {
    private var onGlobalMuteChanged: Function1<Boolean, Unit>? = null

    /**
     * The no-argument constructor leaves the callback null; broadcasts are then still received,
     * but nothing is reported.
     */
    public constructor(onGlobalMuteChanged: (Boolean) -> Unit) : this() {
        this.onGlobalMuteChanged = onGlobalMuteChanged;
    }

    public override fun onReceive(context: Context?, intent: Intent?) {
        val action: String?;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if ("android.media.action.MICROPHONE_MUTE_CHANGED" == action) {
            val systemService: Any?;
            if (context != null) {
                systemService = context.getSystemService("audio");
            } else {
                systemService = null;
            }
            val audioManager: AudioManager = systemService as AudioManager;
            val listenerAction: Function1<Boolean, Unit>? = onGlobalMuteChanged;
            if (listenerAction != null) {
                listenerAction(audioManager.isMicrophoneMute())
            }
        }
    }
}
