package o

/** Told by BlockedCallersRegistry of each number blocked or unblocked. */
interface BlockedCallersListener {
    fun add(number: String)

    fun remove(number: String)
}
