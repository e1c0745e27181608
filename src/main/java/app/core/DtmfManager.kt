/*
 * Turns a dial string with commas into a phone number plus a queue of alternating waits and DTMF
 * digit runs, then plays that queue on a call in a background coroutine. splitDtmfs fills the
 * shared actions list, which toDtmfString, getActionQueue and sendDtmfs all read. cancelSending
 * stops a running send and empties the queue, so splitDtmfs must run before sendDtmfs for anything
 * to play.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import timber.log.Timber
import org.linphone.core.Call

object DtmfManager {
    sealed class DtmfAction {
        data class Play(val dtmfs: String) : DtmfAction()
        data class Wait(val seconds: Long) : DtmfAction()
    }

    /**
     * Replaced by a new list rather than cleared in splitDtmfs and cancelSending, so a running
     * send keeps its own reference.
     */
    private var actions = mutableListOf<DtmfAction>()

    var sendJob: Job? = null

    fun cancelSending(){
        Timber.d("cancelSendDtmfs()")
        sendJob?.cancel()
        actions = mutableListOf()

    }

    /**
     * Returns the text before the first comma and queues the rest. For "123,,45,6" it returns
     * "123" and queues Wait(6), Play("45"), Wait(3), Play("6"). A trailing comma, as in "123,",
     * gives Wait(3) followed by Play(""). With no comma the queue stays empty.
     */
    fun splitDtmfs(phoneWithDtmfs: String): String {
        // Parse the number and create a queue of actions
        actions = mutableListOf()

        var index = -1

        run breaker@{
            phoneWithDtmfs.forEachIndexed { i, it ->
                if (',' == it) {
                    index = i
                    return@breaker
                }
            }
        }

        if (index > -1) {
            val phone = phoneWithDtmfs.substring(0, index)
            var i = index
            while (i < phoneWithDtmfs.length){
                var seconds = 0L
                // Each consecutive comma adds 3 seconds to one wait.
                while(i < phoneWithDtmfs.length && phoneWithDtmfs[i] == ','){
                    seconds += 3
                    i += 1
                }
                actions.add(DtmfAction.Wait(seconds))

                val stringBuilder = StringBuilder()
                while(i < phoneWithDtmfs.length && phoneWithDtmfs[i] != ','){
                    stringBuilder.append(phoneWithDtmfs[i])
                    i += 1
                }
                actions.add(DtmfAction.Play(stringBuilder.toString()))
            }

            Timber.i("Dtmfs found: $actions")

            return phone
        }

        Timber.d("No dtmfs found")
        return phoneWithDtmfs
    }

    fun toDtmfString(): String{
        val result = getActionQueue().map {
            when(it){
                is DtmfAction.Play -> {
                    it.dtmfs
                }
                is DtmfAction.Wait -> {
                    ",".repeat(it.seconds.toInt() / 3)
                }
            }

        }.joinToString("")

        return result

    }

    fun getActionQueue(): List<DtmfAction> {
        return actions
    }

    fun hasDtmfs(phoneNumber: String): Boolean {
        return phoneNumber.contains(",")
    }

    /**
     * Plays a snapshot of the queue, one digit every 300 ms, on a Default-dispatcher coroutine.
     * Any earlier send is cancelled first.
     */
    fun sendDtmfs(call: Call) {
        if (actions.isNotEmpty()) {
            Timber.i("Playing dtmfs: $actions")
            sendJob?.cancel()
            val steps = actions
            val queue = steps.toList()
            sendJob = CoroutineScope(Dispatchers.Default).launch {
                queue.forEach { action ->
                    if (!isActive){
                        return@launch
                    }
                    when (action) {
                        is DtmfAction.Wait -> {
                            Timber.i("Waiting ${action.seconds} seconds...")
                            delay(TimeUnit.SECONDS.toMillis(action.seconds))
                        }
                        is DtmfAction.Play -> {
                            Timber.i("Sending dtmfs: ${action.dtmfs}")
                            action.dtmfs.forEach {
                                // Checked before every digit, so cancelSending stops playback
                                // mid-run instead of after the whole Play action.
                                if (!isActive) {
                                    return@launch
                                }
                                CoreWrapper.playDtmf(it.code.toChar(), 300)
                                call.sendDtmf(it.code.toChar())
                                delay(300)
                            }
                        }
                    }
                }
                // Clears the list that was queued when the send began, but only after a full run.
                // A list set later by splitDtmfs is untouched, and an early return leaves the list
                // as it was.
                steps.clear()
            }
        } else
            Timber.d("No dtmfs to play")
    }

}
