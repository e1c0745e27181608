package common

import timber.log.Timber

/**
 * Logcat tree of debug builds: every priority, tagged with the calling class.
 */
class DebugLogTree : Timber.DebugTree()
