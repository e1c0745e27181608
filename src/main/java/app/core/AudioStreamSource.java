package app.core;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

/**
 * The microphone as the speech recogniser's audio stream: 16 kHz, 16-bit, mono PCM, recorded from
 * the moment the source is made until it is closed. Each read also notes the loudest sample it
 * delivered, which the record screen shows as the input level.
 */
public final class AudioStreamSource extends PullAudioInputStreamCallback {
    private static final int SAMPLE_RATE = 16000;

    private final AudioRecord recorder;
    private volatile int bufferedSize;
    private volatile boolean closed;

    @SuppressLint("MissingPermission")
    public AudioStreamSource() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE));
        recorder.startRecording();
    }

    /** The loudest sample (0..32767) of the last read, 0 once closed. */
    public int getBufferedSize() {
        return closed ? 0 : bufferedSize;
    }

    @Override
    public int read(byte[] dataBuffer) {
        if (closed) {
            return 0;
        }
        // Whole 16-bit samples only.
        int count = recorder.read(dataBuffer, 0, dataBuffer.length & ~1);
        if (count <= 0) {
            return 0;
        }
        int peak = 0;
        for (int i = 0; i + 1 < count; i += 2) {
            int sample = Math.abs((short) ((dataBuffer[i] & 0xFF) | (dataBuffer[i + 1] << 8)));
            peak = Math.max(peak, Math.min(sample, Short.MAX_VALUE));
        }
        bufferedSize = peak;
        return count;
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            recorder.stop();
            recorder.release();
        }
    }
}
