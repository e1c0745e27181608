/*
 * Plays one local audio file through a player obtained from the shared core, routed to a chosen
 * audio device, and reports progress to a weakly held listener. play creates the player lazily and
 * rebuilds it on a new output while keeping the position, then starts a 100 ms ticker coroutine on
 * the main dispatcher that polls the position. pause, stop and end-of-file share the playing flag,
 * the ticker job and the saved position. stop runs pause and then resetPlayback, which closes the
 * player, so the next play reopens the file from zero.
 */
package com.evrevia.olelo.voicemail.list

import android.media.MediaMetadataRetriever
import app.core.AudioRouteHelper
import app.core.CoreWrapper
import app.core.Logger
import app.core.isNull
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.linphone.core.AudioDevice
import org.linphone.core.Player
import org.linphone.core.PlayerListener

class OleloVoicemailAudioFilePlayer(private val audioFilePath: String, private val audioRouteUtils: AudioRouteHelper) {
    companion object {
        /**
         * A missing or non-numeric duration, or any exception, gives 0; the retriever is released
         * in every case.
         */
        fun getFileDurationMs(filePath: String): Long {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(filePath)
                val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val durationMillis = durationStr?.toLongOrNull() ?: 0L
                return durationMillis
            } catch (e: Exception) {
                return 0L
            } finally {
                retriever.release() // Release the retriever to free up resources
            }
        }
    }

    interface PlaybackListener {
        fun onPlaybackStarted()
        fun onProgress(position: Int)
        fun onPlaybackStopped()
        fun onPaused()
    }

    private var player: Player? = null
    private var tickerJob: Job? = null
    /**
     * Position to resume from when the file is reopened; stored on output changes and cleared by
     * resetPlayback.
     */
    private var savedPosition: Int = 0
    private var outputDevice: AudioDevice? = null
    /**
     * Held weakly so this player does not keep the listener alive; callbacks are skipped once it
     * is collected.
     */
    private var progressListenerRef: WeakReference<PlaybackListener>? = null
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var correlationId = ""
    private var playing = false

    /**
     * Fires at end of file; pause removes it and play adds it again.
     */
    private val playerEventListener =
        PlayerListener { listenerPlayer ->
            onEndOfFile(listenerPlayer)
        }

    private fun resetPlayback() {
        playing = false
        savedPosition = 0
        player?.seek(0)
        player?.close()
        tickerJob?.cancel()
        progressListenerRef?.get()?.onPlaybackStopped()
    }

    fun getCurrentPosition(): Int {
        // With no player this is -1, which the clamp turns into 0.
        val position = player?.currentPosition ?: -1
        return maxOf(0, position)
    }

    private fun openPlayer(preferredOutput: AudioDevice.Type?) {
        outputDevice = audioRouteUtils.findAudioDevice(type = preferredOutput)
        val nullablePlayer = CoreWrapper.INSTANCE.createLocalPlayer(outputDevice?.id)
        if (nullablePlayer != null) {
            player = nullablePlayer
        } else {
            Logger.error("[audio-player] Couldn't create local player")
        }
    }

    fun isClosed(): Boolean {
        val state = player?.state
        return state == Player.State.Closed
    }

    fun isSpeakerOutput(): Boolean {
        // Before any output is chosen, the helper's default device decides the answer.
        return (outputDevice ?: audioRouteUtils.findAudioDevice())?.type == AudioDevice.Type.Speaker
    }

    fun isPlaying() = playing

    fun pause() {
        Logger.info("[audio-player] pausing")
        player?.pause()
        playing = false
        tickerJob?.cancel()
        progressListenerRef?.get()?.onPaused()
        player?.removeListener(playerEventListener)
    }

    fun play(playerListener: PlaybackListener, preferredOutput: AudioDevice.Type?, correlationId: String) {
        this.correlationId = correlationId
        // Only a non-null output that differs from the current one forces a rebuild. The position
        // is saved first because pause and close lose it. For example, playing on Earpiece with
        // Speaker requested rebuilds the player, while a null request keeps it.
        if (!preferredOutput.isNull() && preferredOutput != outputDevice?.type) {
            Logger.info("[audio-player] Changing audio player output to: ${preferredOutput?.name}")
            savedPosition = getCurrentPosition()
            pause()
            player?.close()
            player = null
        }

        if (player == null) {
            openPlayer(preferredOutput)
            // If the core cannot create a player, nothing else changes: no listener is stored and
            // playing stays false.
            if (player == null) return
        }

        progressListenerRef = WeakReference(playerListener)

        player?.addListener(playerEventListener)

        // A new or reset player is closed, so the file is opened and positioned at savedPosition;
        // a paused player just resumes.
        if (isClosed()) {
            player?.open(audioFilePath)
            player?.seek(savedPosition)
        }
        player?.start()
        playing = true

        playerListener.onPlaybackStarted()
        startTicker()
    }

    fun seekTo(position: Int) {
        // Seeks are ignored while paused or stopped.
        if (playing) {
            player?.seek(position)
        }
    }

    /**
     * Any previous ticker is cancelled first, so only one runs. Each counter value waits
     * durationMs, so about every 100 ms the position goes to the listener; conflate drops values a
     * slow collector misses.
     */
    private fun startTicker(durationMs: Long = 100L) {
        tickerJob?.cancel()
        tickerJob =
            scope.launch {
                ((0..Int.MAX_VALUE).asFlow().onEach { delay(durationMs) }.conflate())
                    .collect {
                        val position = getCurrentPosition()
                        if (position < 0) {
                            Logger.warn("[audio-player] unable to retrieve progress. cancelling")
                            cancel()
                        }
                        Logger.debug("[audio-player] audio playing progress: $position")
                        progressListenerRef?.get()?.onProgress(position)
                    }
            }
    }

    fun stop() {
        Logger.info("[audio-player] stopping")
        // The listener gets onPaused from pause and then onPlaybackStopped from resetPlayback.
        pause()
        resetPlayback()
    }

    fun onOutputChanged() {
        // Looks up the device matching the current one. When its id differs, playback restarts on
        // the new device type, but only while playing and while the listener is still alive.
        val newOutput = audioRouteUtils.findAudioDevice(outputDevice)
        if (newOutput?.id != outputDevice?.id) {
            Logger.info("[audio-player] switching output to: ${newOutput?.type?.name}")
            val player = progressListenerRef?.get()
            if (player != null && playing) {
                play(player, newOutput?.type, correlationId)
            }
        }
    }

    /**
     * Rewinds to 0, closes the player and reports onPlaybackStopped.
     */
    private fun onEndOfFile(player: Player) {
        Logger.info("[audio-player] End of file reached")
        resetPlayback()
    }
}
