/*
 * Stand-in for the Microsoft speech SDK's pull audio source: the recogniser reads PCM from it (16 kHz,
 * 16-bit, mono, little-endian); read returns the number of bytes put in the buffer, 0 at the end.
 */
package com.microsoft.cognitiveservices.speech.audio;

public abstract class PullAudioInputStreamCallback {
    public abstract int read(byte[] dataBuffer);

    public abstract void close();
}
