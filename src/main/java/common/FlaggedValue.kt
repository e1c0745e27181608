package common

/** A value with a flag saying whether it still has to be written back to the Android contacts. */
data class FlaggedValue<T>(val value: T, val isPendingAndroidChanges: Boolean)
