/*
 * Stand-in for the Microsoft speech SDK's recogniser (the served SDK needs native libraries and its
 * cloud service). It works on the audio stream it is given (16 kHz, 16-bit, mono PCM): it finds the
 * utterances in it, each a stretch of sound between silences, and reports each one by a plain text
 * marking it, "Utterance N (x.x s)" with its number and length; no words are recognised. While an
 * utterance sounds, `recognizing` fires every 200 ms with its length so far; when 500 ms of silence
 * (or the end of the stream, or a stop) closes it, `recognized` fires. Sounds shorter than 100 ms are
 * not utterances. Starting with a placeholder subscription key fails the start as the service refuses
 * a bad key. No network.
 */
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class SpeechRecognizer {
    private static final int FRAME_BYTES = 640;
    private static final double FRAME_SECONDS = 0.02;
    private static final double SPEECH_RMS = 500;
    private static final int END_SILENCE_FRAMES = 25;
    private static final int MIN_UTTERANCE_FRAMES = 5;
    private static final int PARTIAL_EVERY_FRAMES = 10;

    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();

    private final SpeechConfig config;
    private final AudioConfig audio;
    private volatile boolean stopRequested;
    private CompletableFuture<Void> finished;
    private int utterances;

    public SpeechRecognizer(SpeechConfig config, AudioConfig audio) {
        this.config = config;
        this.audio = audio;
    }

    public synchronized Future<Void> startContinuousRecognitionAsync() {
        CompletableFuture<Void> start = new CompletableFuture<>();
        if (config.hasPlaceholderKey()) {
            start.completeExceptionally(new IllegalStateException("Authentication error (401): the subscription key for "
                    + config.getRegion() + " is not valid. Please check subscription information and region name."));
            return start;
        }
        if (finished == null || finished.isDone()) {
            stopRequested = false;
            CompletableFuture<Void> done = new CompletableFuture<>();
            finished = done;
            Thread worker = new Thread(() -> {
                try {
                    recognize();
                } finally {
                    done.complete(null);
                }
            }, "speech-recognizer");
            worker.setDaemon(true);
            worker.start();
        }
        start.complete(null);
        return start;
    }

    /** Completes once the stream is no longer read and the utterance in progress, if any, is reported. */
    public synchronized Future<Void> stopContinuousRecognitionAsync() {
        stopRequested = true;
        return finished != null ? finished : CompletableFuture.completedFuture(null);
    }

    /** Releases the recogniser: a recognition still running stops reading its stream. */
    public void close() {
        stopRequested = true;
    }

    private void recognize() {
        byte[] buffer = new byte[FRAME_BYTES * 5];
        byte[] frame = new byte[FRAME_BYTES];
        int filled = 0;
        long frameIndex = 0;
        long start = -1;
        long lastSound = -1;
        long lastPartial = -1;
        while (!stopRequested) {
            int count = audio.read(buffer);
            if (count <= 0) {
                break;
            }
            for (int i = 0; i < count; i++) {
                frame[filled++] = buffer[i];
                if (filled < FRAME_BYTES) {
                    continue;
                }
                filled = 0;
                boolean sound = rms(frame) >= SPEECH_RMS;
                if (start < 0) {
                    if (sound) {
                        start = frameIndex;
                        lastSound = frameIndex;
                        lastPartial = frameIndex;
                    }
                } else if (sound) {
                    lastSound = frameIndex;
                    if (frameIndex - lastPartial >= PARTIAL_EVERY_FRAMES && frameIndex - start + 1 >= MIN_UTTERANCE_FRAMES) {
                        lastPartial = frameIndex;
                        recognizing.fireEvent(this, event(utterances + 1, frameIndex - start + 1));
                    }
                } else if (frameIndex - lastSound >= END_SILENCE_FRAMES) {
                    finishUtterance(lastSound - start + 1);
                    start = -1;
                }
                frameIndex++;
            }
        }
        if (start >= 0) {
            finishUtterance(lastSound - start + 1);
        }
    }

    private void finishUtterance(long frames) {
        if (frames >= MIN_UTTERANCE_FRAMES) {
            utterances++;
            recognized.fireEvent(this, event(utterances, frames));
        }
    }

    private static SpeechRecognitionEventArgs event(int number, long frames) {
        String text = String.format(Locale.ROOT, "Utterance %d (%.1f s)", number, frames * FRAME_SECONDS);
        return new SpeechRecognitionEventArgs(new SpeechRecognitionResult(text));
    }

    private static double rms(byte[] frame) {
        double sum = 0;
        for (int i = 0; i + 1 < frame.length; i += 2) {
            int sample = (short) ((frame[i] & 0xFF) | (frame[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return Math.sqrt(sum / (frame.length / 2.0));
    }
}
