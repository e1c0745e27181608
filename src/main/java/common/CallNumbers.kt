/*
 * The far end's number of a call, as the telecom layer hands it to the platform.
 */
package common

import org.linphone.core.Call

fun getRemoteNumber(call: Call): String? = call.remoteNumber()
