package common

import app.UserCallLog

/** Told of every new list of the call history. */
interface CallLogsListener {
    fun onCallLogsUpdated(logs: List<UserCallLog>)
}
