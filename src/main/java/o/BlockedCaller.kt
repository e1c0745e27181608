/*
 * A blocked number as the blocked-numbers list shows it, with the time the block began.
 */
package o

data class BlockedCaller(
    val number: String,
    val startTsMillis: Long,
)
