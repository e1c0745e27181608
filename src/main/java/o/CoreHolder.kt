package o

import org.linphone.core.Core

/**
 * Holds the Linphone Core the app works with, once LinphoneContext has started it; null before.
 */
object CoreHolder {
    @Volatile
    var core: Core? = null
}
