/*
 * Parses a dial string whose commas mark pauses into a list of wait and play steps, then replays
 * that list as DTMF tones on a call. splitPhoneAndDtmfs fills the shared list and returns the
 * number before the first comma, so it must run before sendDtmfs. A full send and cancelSendDtmfs
 * both empty the list.
 */
package com.evrevia.olelo.dtmf

import com.evrevia.olelo.linphone.LinphoneApi
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import o.DispatcherProvider
import app.core.Logger
import org.linphone.core.Call

object DtmfManager {

    /**
     * Shared by every method. It is rebuilt on each split and emptied on cancel or after a full
     * send.
     */
    private var actions: MutableList<Action> = mutableListOf()

    val actionList: List<Action>
        get() = actions

    private var sendJob: Job? = null

    fun cancelSendDtmfs() {
        Logger.d("cancelSendDtmfs()")
        sendJob?.cancel()
        actions = mutableListOf()
    }

    sealed class Action {
        data class Play(val dtmfs: String) : Action()
        data class Wait(val seconds: Long) : Action()
    }

    /**
     * Example: "123,,45,6" returns "123" and leaves Wait(6), Play("45"), Wait(3), Play("6"). A
     * trailing comma adds a Play with an empty string, and input with no comma leaves the list
     * empty.
     */
    fun splitPhoneAndDtmfs(phoneWithDtmfs: String): String {
        actions = mutableListOf()
        val firstDtmf = phoneWithDtmfs.indexOfFirst { it == ',' }
        if (firstDtmf > -1) {
            val phone = phoneWithDtmfs.substring(0, firstDtmf)
            var i: Int = firstDtmf
            while (i < phoneWithDtmfs.length) {
                // Each comma stands for a three second pause
                var seconds = 0L
                while (i < phoneWithDtmfs.length && phoneWithDtmfs[i] == ',') {
                    seconds += 3L
                    i++
                }
                actions += Action.Wait(seconds = seconds)

                val dtmfs = buildString {
                    while (i < phoneWithDtmfs.length && phoneWithDtmfs[i] != ',') {
                        this.append(phoneWithDtmfs[i])
                        i++
                    }
                }
                actions += Action.Play(dtmfs = dtmfs)
            }
            Logger.i("Dtmfs found: $actions")
            return phone
        } else {
            Logger.d("No dtmfs found")
            return phoneWithDtmfs
        }
    }

    /**
     * Integer division turns each Wait back into seconds/3 commas, so the result drops the number,
     * e.g. ",,45,6".
     */
    fun toDtmfString(): String {
        return actionList.joinToString("") {
            when (it) {
                is Action.Play -> it.dtmfs
                is Action.Wait -> ",".repeat(it.seconds.toInt() / 3)
            }
        }
    }

    fun hasDtmfs(phoneNumber: String): Boolean {
        return phoneNumber.contains(",")
    }

    fun sendDtmfs(call: Call) {
        if (actions.isNotEmpty()) {
            Logger.i("Playing dtmfs: $actions")
            // Cancelling the earlier job first keeps two runs from interleaving tones on the same
            // call.
            sendJob?.cancel()
            val steps = actions
            val snapshot = steps.toList()
            sendJob = CoroutineScope(DispatcherProvider.dispatcher()).launch {
                for (action in snapshot) {
                    if (!isActive) return@launch
                    when (action) {
                        is Action.Wait -> {
                            Logger.i("Waiting ${action.seconds} seconds...")

                            delay(TimeUnit.SECONDS.toMillis(action.seconds))
                        }
                        is Action.Play -> {
                            Logger.i("Sending dtmfs: ${action.dtmfs}")
                            for (d: Char in action.dtmfs) {
                                // Cancellation is also checked per digit, so a long Play stops
                                // mid-string; each digit plays locally for 300 ms, is sent on the
                                // call, then waits 300 ms.
                                if (!isActive) return@launch
                                LinphoneApi.playDtmf(d, 300)
                                call.sendDtmf(d)
                                delay(300)
                            }
                        }
                    }
                }
                // Reached only when every action has run; a cancelled job exits early and leaves
                // clearing to cancelSendDtmfs.
                steps.clear()
            }
        } else {
            Logger.d("No dtmfs to play")
        }
    }
}
