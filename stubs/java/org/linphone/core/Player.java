/*
 * Stand-in for the Linphone SDK's Player: a local file player that plays nothing aloud. open()
 * takes the file's length (a WAV file's from its header; any other file's size read at
 * RAW_BYTES_PER_SECOND), the position moves with SystemClock.uptimeMillis() while playing, and
 * listeners hear onEofReached on the main looper when it reaches the end (no network, no audio).
 */
package org.linphone.core;

import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Player {
    public enum State {
        Closed, Paused, Playing
    }

    /** Rate at which a file that is not WAV is taken to play: 8 kHz, one byte a sample. */
    static final int RAW_BYTES_PER_SECOND = 8000;

    private final Handler handler;
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfFile = this::reachEnd;
    private State state = State.Closed;
    private int duration;
    /** Position in ms when last paused, seeked or started; playing adds the time since startedAt. */
    private int position;
    private long startedAt;

    Player(Handler handler) {
        this.handler = handler;
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /** Opens the file paused at 0; -1 when it cannot be read. */
    public synchronized int open(String path) {
        close();
        long length;
        try {
            length = readDurationMs(new File(path));
        } catch (IOException e) {
            return -1;
        }
        duration = (int) length;
        position = 0;
        state = State.Paused;
        return 0;
    }

    public synchronized int start() {
        if (state != State.Paused) {
            return -1;
        }
        startedAt = SystemClock.uptimeMillis();
        state = State.Playing;
        scheduleEnd();
        return 0;
    }

    public synchronized int pause() {
        if (state != State.Playing) {
            return -1;
        }
        position = getCurrentPosition();
        state = State.Paused;
        handler.removeCallbacks(endOfFile);
        return 0;
    }

    public synchronized int seek(int timeMs) {
        if (state == State.Closed) {
            return -1;
        }
        position = Math.max(0, Math.min(timeMs, duration));
        if (state == State.Playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleEnd();
        }
        return 0;
    }

    public synchronized void close() {
        handler.removeCallbacks(endOfFile);
        state = State.Closed;
        duration = 0;
        position = 0;
    }

    public synchronized State getState() {
        return state;
    }

    /** Length of the open file in ms. */
    public synchronized int getDuration() {
        return duration;
    }

    public synchronized int getCurrentPosition() {
        if (state != State.Playing) {
            return position;
        }
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfFile);
        handler.postDelayed(endOfFile, duration - position);
    }

    private void reachEnd() {
        synchronized (this) {
            if (state != State.Playing) {
                return;
            }
            position = duration;
            state = State.Paused;
        }
        for (PlayerListener listener : listeners) {
            listener.onEofReached(this);
        }
    }

    /** A WAV file's data length over its byte rate; any other file's size at RAW_BYTES_PER_SECOND. */
    private static long readDurationMs(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            if (in.length() >= 12) {
                in.readFully(head);
            }
            if (new String(head, 0, 4, "US-ASCII").equals("RIFF") && new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                long byteRate = 0;
                while (in.getFilePointer() + 8 <= in.length()) {
                    byte[] id = new byte[4];
                    in.readFully(id);
                    long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                    String chunk = new String(id, "US-ASCII");
                    if (chunk.equals("fmt ")) {
                        in.skipBytes(8);
                        byteRate = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                        in.seek(in.getFilePointer() - 12 + size + (size & 1));
                    } else if (chunk.equals("data") && byteRate > 0) {
                        return Math.min(size, in.length() - in.getFilePointer()) * 1000 / byteRate;
                    } else {
                        in.seek(in.getFilePointer() + size + (size & 1));
                    }
                }
                throw new IOException("WAV file without fmt and data chunks: " + file);
            }
            return in.length() * 1000 / RAW_BYTES_PER_SECOND;
        }
    }
}
