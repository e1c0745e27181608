package app.core

/** Whether the value is null. */
fun Any?.isNull(): Boolean = this == null
