package app.core

import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object FallbackFrameClock : MonotonicFrameClock {
    /**
     * A 16 ms wait per frame gives about 62 frames per second.
     */
    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = withContext(Dispatchers.Main) {
        // Wait 16 ms before reporting the current time as the frame time
        delay(16)
        onFrame(System.nanoTime())
    }
}
