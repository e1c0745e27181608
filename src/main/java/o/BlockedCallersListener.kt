/*
 * Hears numbers being blocked and unblocked in BlockedCallersRegistry.
 */
package o

interface BlockedCallersListener {
    fun add(number: String)

    fun remove(number: String)
}
