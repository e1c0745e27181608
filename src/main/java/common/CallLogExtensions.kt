package common

import org.linphone.core.Call

/** The number of the other party: the user part of the call's remote address. */
fun Call.remoteNumber(): String? = remoteAddress?.username

/** Whether captions ran for the call: they do once it is answered. */
fun Call.showCaptions(): Boolean = duration > 0 || state == Call.State.Connected || state == Call.State.StreamsRunning
