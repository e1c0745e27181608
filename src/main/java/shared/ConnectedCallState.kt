/*
 * What the connected-call screen knows: the app's calls, the audio outputs, the live captions,
 * their text size and whether they are shown, whether picture-in-picture is offered, whether the
 * privacy screen hides the captions, and the status event to show. uiState is what the screen
 * draws.
 */
package shared

import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import com.evrevia.olelo.incall.model.AppCallState
import com.evrevia.olelo.incall.model.AppCallWithPeerData
import com.evrevia.olelo.incall.model.OutputAudioDevice
import o.LiveCaption

data class ConnectedCallState(
    val calls: List<AppCallWithPeerData>,
    val audioOutputs: List<OutputAudioDevice>,
    val captions: List<LiveCaption>,
    val fontSize: Int,
    val showCaptions: Boolean,
    val pipButtonAvailable: Boolean,
    val privacyHidden: Boolean = false,
    val statusEvent: AppStatusCheck? = null,
) {
    /** The screen is done once no call is connected any more. */
    val uiState: ConnectedCallUiState
        get() = ConnectedCallUiState(
            calls = calls.filter { it.appCall.state is AppCallState.Connected },
            audioOutputs = audioOutputs,
            captions = captions,
            fontSize = fontSize,
            showCaptions = showCaptions && !privacyHidden,
            pipButtonAvailable = pipButtonAvailable,
            statusEvent = statusEvent,
            ended = calls.none { it.appCall.state is AppCallState.Connected },
        )
}
