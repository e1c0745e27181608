/*
 * Stand-in for the Microsoft speech SDK's audio configuration: the audio stream a recogniser reads.
 */
package com.microsoft.cognitiveservices.speech.audio;

public final class AudioConfig {
    private final PullAudioInputStreamCallback stream;

    private AudioConfig(PullAudioInputStreamCallback stream) {
        this.stream = stream;
    }

    public static AudioConfig fromStreamInput(PullAudioInputStreamCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is missing");
        }
        return new AudioConfig(callback);
    }

    /** Releases the configuration; the stand-in holds nothing beyond the stream, which its owner closes. */
    public void close() {
    }

    /** Used by the stand-in's recogniser to read the audio. */
    public int read(byte[] buffer) {
        return stream.read(buffer);
    }
}
