/*
 * Drives an in-person captioning recording screen by relaying start, pause, resume and stop
 * commands to the SpeechTranscriber. It exposes captions, recording state, an input level and an
 * elapsed-time label as state flows. Captions arrive through the callback registered at
 * construction; the raw lines are kept for saving and mapped to adapter items for display. A timer
 * coroutine and a level-polling coroutine run only while recording and are cancelled on pause or
 * stop. Stopping with save builds a TranscriptionModel from the latest captions and timer, then
 * passes the repository's id to the caller's callback.
 */
package com.evrevia.olelo.inpersoncaptioning.presentation.record

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.Caption as CaptionLine
import app.core.CaptionMapper
import app.core.CaptionsRepository
import app.core.EntryAdapter
import app.core.SpeechTranscriber
import app.core.CaptionModel
import app.core.TranscriptionModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class IPCRecordViewModel(
  private val captionsRepository: CaptionsRepository,
  private val captionsRecordingManager: SpeechTranscriber,
) : ViewModel() {

  private val _captions = MutableStateFlow<List<EntryAdapter.Item>>(emptyList())
  val captionsFlow = _captions.asStateFlow()

  private val _recordingState = MutableStateFlow(IPCRecordActivity.State.IDLE)
  val recordingStateFlow = _recordingState.asStateFlow()

  private val _recordingLevel = MutableStateFlow(0)
  val levelFlow = _recordingLevel.asStateFlow()

  private val _timerText = MutableStateFlow("00:00")
  val timerTextFlow = _timerText.asStateFlow()

  /**
   * UTC keeps Date(timerMillis) rendering as elapsed time instead of being shifted by the local
   * offset; for example 65000 ms formats as 01:05.
   */
  private val timerDateFormat = SimpleDateFormat("mm:ss", Locale.getDefault()).apply {
    timeZone = TimeZone.getTimeZone("UTC")
  }
  private var timerJob: Job? = null
  private var visualizerJob: Job? = null
  /**
   * Grows in steps of 1000 ms. It is kept across pause and resume and reset only by start.
   */
  private var timerMillis = 0L

  private var captions: List<CaptionLine>? = null
  var title = ""
  var finished = false

  init {
    captionsRecordingManager.setCaptionCallback { captions -> updateCaptions(captions) }
  }

  /**
   * An empty list still replaces the stored captions used for saving, but it leaves the displayed
   * items unchanged.
   */
  fun updateCaptions(c: List<CaptionLine>) {
    captions = c
    if (c.isNotEmpty()) {
      _captions.value = CaptionMapper.toItems(c)
    }
  }

  fun start() {
    finished = true
    timerMillis = 0L
    _captions.value = listOf()
    captionsRecordingManager.resumeRecording()
    _recordingState.value = IPCRecordActivity.State.RECORDING
    startAudioVisualizer()
    startTimer()
  }

  fun pause() {
    _recordingState.value = IPCRecordActivity.State.PAUSED
    resetAudioVisualizer()
    cancelTimer()
    // The Paused marker is appended only when the transcriber runs this completion, and resume
    // removes it again.
    captionsRecordingManager.pauseRecording {
      _captions.update { _captions.value + EntryAdapter.Item.Paused }
    }
  }

  fun resume() {
    _recordingState.value = IPCRecordActivity.State.RECORDING
    // remove paused item
    _captions.update { _captions.value - EntryAdapter.Item.Paused }
    captionsRecordingManager.startRecording()
    startTimer()
    startAudioVisualizer()
  }

  fun stopAndSave(callback: ((Long) -> Unit)?) {
    finished = false
    stop(save = true, callback)
  }

  fun stop(save: Boolean, callback: ((Long) -> Unit)? = null) {
    _recordingState.value = IPCRecordActivity.State.IDLE
    resetAudioVisualizer()
    cancelTimer()
    captionsRecordingManager.stopRecording(null)
    if (save) {
      // Saves whichever caption list the transcriber last delivered, which is null if none
      // arrived.
      saveTranscription(captions, callback)
    }
  }

  fun cancel() = stop(save = false)

  private fun startTimer() {
    timerJob?.cancel()
    timerJob = viewModelScope.launch {
      while (true) {
        // The text is published before the delay, so the label updates at once; cancelling during
        // the delay drops the partial second.
        _timerText.value = timerDateFormat.format(Date(timerMillis))
        delay(1000)
        timerMillis += 1000
      }
    }
  }

  private fun cancelTimer() {
    timerJob?.cancel()
    timerJob = null
  }

  private fun startAudioVisualizer() {
    visualizerJob?.cancel()
    visualizerJob = viewModelScope.launch {
      while (true) {
        var bufferSize = captionsRecordingManager.getBufferedSize().toDouble()
        // boost quieter input so the level indicator stays visible
        bufferSize = when {
          // Short.MAX_VALUE / 4 and / 2 are integer divisions, giving 8191 and 16383. For example,
          // size 4000 doubles to 8000, and 8000 / 32767 * 7 ≈ 1.71 rounds to level 2; size 10000
          // becomes 15000, which gives level 3.
          bufferSize < Short.MAX_VALUE / 4 -> bufferSize * 2
          bufferSize < Short.MAX_VALUE / 2 -> bufferSize * 1.5
          else -> bufferSize
        }
        // Boosted sizes up to Short.MAX_VALUE map to levels 0 through 7.
        _recordingLevel.value = (bufferSize / Short.MAX_VALUE * 7).roundToInt()
        delay(40)
      }
    }
  }

  private fun resetAudioVisualizer() {
    visualizerJob?.cancel()
    visualizerJob = null
    _recordingLevel.value = 0
  }

  private fun saveTranscription(
    c: List<CaptionLine>?,
    callback: ((Long) -> Unit)?
  ) {
    val recording = TranscriptionModel(
      id = 0L,
      text = title,
      createdAt = c?.lastOrNull()?.time ?: 0,
      updatedAt = timerMillis,
      captions = c?.map { CaptionModel(it.text, it.time) },
      isFinal = true
    )

    // This runs in viewModelScope, so if the ViewModel is cleared before the save returns, the
    // callback is not invoked.
    viewModelScope.launch {
      val id = captionsRepository.saveTranscription(recording)
      callback?.invoke(id)
    }
  }

  companion object
}
