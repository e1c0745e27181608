package o

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers the app runs its work on. Callers that need one task at a time narrow
 * a dispatcher with limitedParallelism(1).
 */
object DispatcherProvider {
    /** General work: the shared default pool. */
    fun dispatcher(): CoroutineDispatcher = Dispatchers.Default

    fun default(): CoroutineDispatcher = Dispatchers.Default

    val Default: CoroutineDispatcher get() = Dispatchers.Default

    /** Blocking I/O: disk, database, network. */
    fun io(): CoroutineDispatcher = Dispatchers.IO

    val io: CoroutineDispatcher get() = Dispatchers.IO

    /** Start-up and upkeep work that may block. */
    fun background(): CoroutineDispatcher = Dispatchers.IO

    /** The thread the Linphone core runs on: the main thread. */
    fun core(): CoroutineDispatcher = Dispatchers.Main
}
