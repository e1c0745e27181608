package app.core

object FallbackFrameClock : FrameClock {
    /**
     * A 16 ms wait per frame gives about 62 frames per second.
     */
    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = CoroutineBuilders.runInContext(CoroutineDispatchers.frameDispatcher()) {
        // Wait 16 ms before reporting the current time as the frame time
        CoroutineDelays.delayMillis(16)
        onFrame(System.nanoTime())
    }
}
