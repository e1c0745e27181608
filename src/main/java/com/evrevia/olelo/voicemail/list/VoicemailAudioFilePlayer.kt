/*
 * Plays one voicemail file through a Linphone local player on a chosen audio device and reports
 * start, pause, progress and finish to a weakly held listener. play creates the player if needed,
 * opens the file when the player is closed, seeks, starts, and launches a ticker coroutine that
 * polls the position while isPlaying holds. pause, stop and the end-of-file listener clear
 * isPlaying, which ends the ticker's loop. switchOutput picks another device and, if playing,
 * re-enters play, while getDuration reads a file's length separately.
 */
package com.evrevia.olelo.voicemail.list

import android.media.MediaMetadataRetriever
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.utils.AudioRouteUtils
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import o.DispatcherProvider
import app.core.Logger
import common.isChanged
import org.linphone.core.AudioDevice
import org.linphone.core.Player
import org.linphone.core.PlayerListener

class VoicemailAudioFilePlayer(
        private val audioFilePath: String,
        private val audioRouteUtils: AudioRouteUtils
) {
    /**
     * The ticker's takeWhile reads this flag, so clearing it stops progress reporting.
     */
    private var isPlaying = false
    /**
     * Saved position in milliseconds; play seeks to at least this, so it carries progress across a
     * recreated player.
     */
    private var lastPosition = 0
    private var audioDevice: AudioDevice? = null
    private var player: Player? = null
    private var correlationId = ""
    /**
     * Held weakly so the player does not keep the listener alive; once it is collected, callbacks
     * are skipped.
     */
    private var listenerRef: WeakReference<PlaybackListener>? = null
    private var tickerJob: Job? = null
    private val scope = CoroutineScope(DispatcherProvider.dispatcher() + SupervisorJob())

    interface PlaybackListener {
        fun onPlaybackStarted()
        fun onPaused()
        fun onPlaybackFinished()
        fun onProgress(progress: Int)
    }

    /**
     * Fires when the file ends and hands over to resetPlayback, which reports onPlaybackFinished.
     */
    private val endOfFileListener = PlayerListener {
        Logger.i("[audio-player] End of file reached")
        resetPlayback()
    }

    fun resetPlayback() {
        isPlaying = false
        // -1 is below any real position, so getCurrentPosition falls back to the player's own
        // position; with no player as well, the result stays -1 and the ticker cancels itself.
        lastPosition = -1
        player?.seek(0)
        player?.close()
        listenerRef?.get()?.onPlaybackFinished()
    }

    fun getCurrentPosition(): Int {
        // Example: saved 3000 and player at 2500 gives 3000; saved -1 and player at 2500 gives
        // 2500.
        return max(lastPosition, player?.currentPosition ?: -1)
    }

    fun createPlayer(preferredAudioDeviceType: AudioDevice.Type?) {
        // The device is picked once and reused until switchOutput replaces it.
        if (audioDevice == null) audioDevice = audioRouteUtils.pickPreferredDevice(preferredAudioDeviceType = preferredAudioDeviceType)

        val localPlayer = LinphoneApi.createLocalPlayer(audioDevice?.id)

        if (localPlayer != null) {
            player = localPlayer
        } else {
            Logger.e("[audio-player] Couldn't create local player")
        }
    }

    fun isPlayerClosed(): Boolean {
        return player?.state == Player.State.Closed
    }

    fun isSpeakerOutput(): Boolean {
        return if(audioDevice == null) {
            audioRouteUtils.pickPreferredDevice()?.type == AudioDevice.Type.Speaker
        } else {
            audioDevice?.type == AudioDevice.Type.Speaker
        }
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun pause() {
        Logger.i("[audio-player] pausing at ${player?.currentPosition}")
        player?.pause()
        isPlaying = false
        listenerRef?.get()?.onPaused()
        player?.removeListener(endOfFileListener)
        tickerJob?.cancel()
    }

    fun play(playerListener: PlaybackListener, correlationId: String, fromProgress: Int = lastPosition) {
        this.correlationId = correlationId
        if (audioDevice.isChanged()) {
            Logger.i("[audio-player] Changing audio player output to: ${audioDevice?.type?.name}")
            lastPosition = getCurrentPosition()
            pause()
            player?.close()
            player = null
        }

        if (player == null) {
            createPlayer(audioDevice?.type)
            if (player == null) return
        }

        listenerRef = WeakReference(playerListener)
        player?.addListener(endOfFileListener)

        // A new player, or one closed by resetPlayback, must open the file again; a non-zero
        // result returns before start, so no callbacks fire.
        if (isPlayerClosed()) {
            val result = player?.open(audioFilePath)

            if (result != 0) {
                Logger.e("[audio-player] Could not open audio file ($audioFilePath)")
                return
            }
        }

        // Example: lastPosition 4000 and fromProgress 0 seeks to 4000, so an earlier fromProgress
        // cannot rewind past the saved position.
        val seekTo = max(lastPosition, fromProgress)
        player?.seek(seekTo)
        player?.start()
        isPlaying = true
        playerListener.onPlaybackStarted()
        // Started after isPlaying is set, because takeWhile would otherwise end the flow at once.
        startTicker()
        Logger.i("[audio-player] playing from $seekTo on ${audioDevice?.deviceName}")
    }

    fun seekTo(millis: Int) {
        Logger.i("[audio-player] seeking to $millis / ${player?.duration}")
        lastPosition = millis
        player?.seek(millis)
    }

    // Reports the playback position every periodMillis until playback stops
    fun startTicker(periodMillis: Long = 100) {
        // Each counter is delayed by periodMillis and conflate drops counters the collector cannot
        // keep up with; every report also saves the position into lastPosition.
        tickerJob = scope.launch {
            (0..Int.MAX_VALUE)
                    .asFlow()
                    .takeWhile { isPlaying }
                    .onEach { delay(periodMillis) }
                    .conflate()
                    .collect {
                        val currentPosition = getCurrentPosition()
                        if (currentPosition < 0) {
                            Logger.w("[audio-player] unable to retrieve progress. cancelling")
                            cancel()
                        } else {
                            Logger.d("[audio-player] audio playing progress: $currentPosition")
                            lastPosition = currentPosition
                            listenerRef?.get()?.onProgress(currentPosition)
                        }
                    }
        }
    }

    fun stop() {
        Logger.i("[audio-player] stopping")
        // pause detaches the end-of-file listener and cancels the ticker before resetPlayback
        // closes the player, so the listener receives onPaused and then onPlaybackFinished.
        pause()
        resetPlayback()
    }

    fun switchOutput() {
        val newAudioDevice = audioRouteUtils.pickFallbackDevice(ignoredDevice = audioDevice)
        // Devices are compared by id, so picking the same device again changes nothing.
        if (newAudioDevice?.id != audioDevice?.id) {
            Logger.i("[audio-player] switching output to: ${newAudioDevice?.type?.name}")
            audioDevice = newAudioDevice
            listenerRef?.get()?.let { playerListener ->
                if (isPlaying) {
                    // Restarts with the stored correlationId and the default fromProgress of
                    // lastPosition, resuming where output left off.
                    play(playerListener, correlationId)
                }
            }
        }
    }

    companion object {
        /**
         * Returns the duration in milliseconds, or 0 when the metadata is missing, cannot be
         * parsed, or retrieval throws.
         */
        fun getDuration(filePath: String): Long {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                mediaMetadataRetriever.setDataSource(filePath)
                val re = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val duration = re?.toLongOrNull() ?: 0L
                return duration
            } catch (e: Exception) {
                Logger.w("[voicemail] Something went wrong while retrieving file duration for $filePath")
            } finally {
                mediaMetadataRetriever.release()
            }
            return 0L
        }
    }
}
