package app.core;

import android.os.SystemClock;

/**
 * Times how long captions are shown during a call: start when they are turned on, stop when
 * they are turned off; the intervals add up until the total is read at the end of the call.
 */
public final class CallNotifier {
    public static final CallNotifier INSTANCE = new CallNotifier();

    private long startedAt = -1L;
    private long elapsedSeconds;

    private CallNotifier() {
    }

    public synchronized void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (startedAt >= 0) {
            elapsedSeconds += (SystemClock.elapsedRealtime() - startedAt) / 1000L;
            startedAt = -1L;
        }
    }

    /** The seconds counted since the last read, not counting a running interval; starts over. */
    public synchronized long getElapsed() {
        long seconds = elapsedSeconds;
        elapsedSeconds = 0L;
        return seconds;
    }
}
