package common

import org.linphone.core.AudioDevice

private var lastDeviceId: String? = null

/**
 * Whether this output differs from the one seen at the last check (the check then remembers it), so
 * a player moved to another output is created again on it.
 */
@Synchronized
fun AudioDevice?.isChanged(): Boolean = (this?.id != lastDeviceId).also { lastDeviceId = this?.id }
