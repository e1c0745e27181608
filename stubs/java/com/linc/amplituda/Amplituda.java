/*
 * Stand-in for the Amplituda library's decoder (a JitPack library, not served): reads a WAV file with
 * PCM samples (8- or 16-bit, any rate and channel count) and computes its amplitudes for real: one value
 * per 100 ms of audio, the loudest sample of that stretch as a percentage of full scale (0-100).
 * Other formats are refused with an exception when the result is asked for.
 */
package com.linc.amplituda;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads only uncompressed PCM WAV, 8- or 16-bit, in plain Java, whereas the library's Amplituda
 * decodes compressed formats such as MP3 through its native decoder.
 */
public final class Amplituda {
    private static final int VALUES_PER_SECOND = 10;

    public Amplituda(Context context) {
    }

    public AmplitudaProcessingOutput<String> processAudio(String path) {
        return new AmplitudaProcessingOutput<>(path, () -> new AmplitudaResult<>(amplitudesOf(path)));
    }

    private static List<Integer> amplitudesOf(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (!"RIFF".equals(tag(in))) {
                throw new IOException("not a WAV file: " + path);
            }
            in.readInt();
            if (!"WAVE".equals(tag(in))) {
                throw new IOException("not a WAV file: " + path);
            }
            int channels = 0;
            int sampleRate = 0;
            int bitsPerSample = 0;
            while (true) {
                String chunk = tag(in);
                int size = littleInt(in);
                if ("fmt ".equals(chunk)) {
                    int format = littleShort(in);
                    channels = littleShort(in);
                    sampleRate = littleInt(in);
                    skip(in, 6);
                    bitsPerSample = littleShort(in);
                    skip(in, size - 16 + (size & 1));
                    if (format != 1 || (bitsPerSample != 8 && bitsPerSample != 16) || channels < 1 || sampleRate < 1) {
                        throw new IOException("unsupported WAV encoding (format " + format + ", " + bitsPerSample + " bits): " + path);
                    }
                } else if ("data".equals(chunk)) {
                    if (channels == 0) {
                        throw new IOException("WAV data before its format: " + path);
                    }
                    return amplitudes(in, size, channels, sampleRate, bitsPerSample);
                } else {
                    skip(in, size + (size & 1));
                }
            }
        }
    }

    private static List<Integer> amplitudes(DataInputStream in, int size, int channels, int sampleRate, int bits)
            throws IOException {
        int bytesPerSample = bits / 8;
        long samplesPerValue = Math.max(1, (long) sampleRate * channels / VALUES_PER_SECOND);
        long totalSamples = (size & 0xFFFFFFFFL) / bytesPerSample;
        List<Integer> values = new ArrayList<>();
        int peak = 0;
        long inWindow = 0;
        for (long i = 0; i < totalSamples; i++) {
            int level;
            try {
                level = bits == 8 ? Math.abs(in.readUnsignedByte() - 128) * 256 : Math.abs((int) (short) littleShort(in));
            } catch (EOFException truncated) {
                break;
            }
            peak = Math.max(peak, level);
            if (++inWindow == samplesPerValue) {
                values.add(percent(peak));
                peak = 0;
                inWindow = 0;
            }
        }
        if (inWindow > 0) {
            values.add(percent(peak));
        }
        return values;
    }

    private static int percent(int peak) {
        return Math.min(100, Math.round(peak * 100f / 32768f));
    }

    private static void skip(DataInputStream in, int count) throws IOException {
        for (int left = count; left > 0; left--) {
            in.readUnsignedByte();
        }
    }

    private static String tag(DataInputStream in) throws IOException {
        byte[] bytes = new byte[4];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    private static int littleInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static int littleShort(DataInputStream in) throws IOException {
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }
}
