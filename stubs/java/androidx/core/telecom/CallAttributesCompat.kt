/*
 * Stand-in for androidx.core.telecom's CallAttributesCompat (core-telecom is not served): what the
 * platform is told about a call the app adds: who, at which address, in which direction.
 */
package androidx.core.telecom

import android.net.Uri

class CallAttributesCompat(
    val displayName: CharSequence,
    val address: Uri,
    val direction: Int,
) {
    companion object {
        const val DIRECTION_INCOMING = 1
        const val DIRECTION_OUTGOING = 2
    }
}
