/*
 * What the connected-call screen draws: the connected calls (the first is the one in front), the
 * audio outputs, the live captions at their text size (when shown), the picture-in-picture key,
 * the status event, and whether the screen is done.
 */
package shared

import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import com.evrevia.olelo.incall.model.AppCallWithPeerData
import com.evrevia.olelo.incall.model.OutputAudioDevice
import o.LiveCaption

data class ConnectedCallUiState(
    val calls: List<AppCallWithPeerData>,
    val audioOutputs: List<OutputAudioDevice>,
    val captions: List<LiveCaption>,
    val fontSize: Int,
    val showCaptions: Boolean,
    val pipButtonAvailable: Boolean,
    val statusEvent: AppStatusCheck?,
    val ended: Boolean,
)
