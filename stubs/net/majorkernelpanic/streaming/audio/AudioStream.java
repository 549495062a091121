package net.majorkernelpanic.streaming.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import net.majorkernelpanic.streaming.filesystem.FileOutputInterface;

import timber.log.Timber;

/**
 * Stand-in for the streaming library's AAC audio stream. It does not encode AAC: it reads the
 * microphone (AudioRecord, 16-bit mono PCM) on its own thread and hands each block of 1024
 * samples to the FileOutputInterface as one ADTS frame, the PCM bytes behind a 7-byte ADTS header
 * (AAC LC, mono, the quality's sampling rate).
 */
public class AudioStream {
    /** 1024 samples of 16-bit PCM: the samples one AAC frame covers. */
    private static final int FRAME_BYTES = 2048;
    private static final int ADTS_HEADER = 7;
    private static final int[] SAMPLING_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final int samplingRate;
    private int samplingRateIndex;
    private volatile FileOutputInterface output;
    private AudioRecord record;
    private Thread thread;
    private volatile Runnable onReadError;

    public AudioStream(AudioQuality quality, FileOutputInterface output) {
        this.samplingRate = quality.samplingRate;
        this.output = output;
        while (samplingRateIndex < SAMPLING_RATES.length - 1 && SAMPLING_RATES[samplingRateIndex] != samplingRate) {
            samplingRateIndex++;
        }
    }

    /**
     * Set by the session: runs on the main thread when the microphone stops giving samples.
     */
    public void setOnReadError(Runnable onReadError) {
        this.onReadError = onReadError;
    }

    public void setFileOutputInterface(FileOutputInterface output) {
        this.output = output;
    }

    public synchronized boolean isStreaming() {
        return thread != null;
    }

    /**
     * Opens the microphone; throws when it cannot be opened.
     */
    public synchronized void configure() {
        if (record != null) {
            return;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(samplingRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2 * FRAME_BYTES);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, samplingRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            record = null;
            throw new IllegalStateException("Fail to open the microphone");
        }
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        configure();
        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new IllegalStateException("Fail to record from the microphone");
        }
        final AudioRecord recording = record;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                read(recording);
            }
        }, "AudioStream");
        thread.start();
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (record != null) {
            record.release();
            record = null;
        }
    }

    private void read(AudioRecord recording) {
        byte[] frame = new byte[ADTS_HEADER + FRAME_BYTES];
        long start = System.nanoTime();
        for (long frames = 1; !Thread.currentThread().isInterrupted(); frames++) {
            int length = recording.read(frame, ADTS_HEADER, FRAME_BYTES);
            if (length < 0) {
                Timber.e("AudioRecord.read failed: %d", length);
                if (onReadError != null) {
                    new Handler(Looper.getMainLooper()).post(onReadError);
                }
                return;
            }
            FileOutputInterface out = output;
            if (length > 0 && out != null) {
                writeAdtsHeader(frame, ADTS_HEADER + length);
                out.writeAudioFileFromBytes(frame, 0, ADTS_HEADER + length, true);
            }
            // A microphone's read blocks until the samples are recorded; where read does not block,
            // this keeps the same pace.
            long wait = start + frames * (FRAME_BYTES / 2) * 1000000000L / samplingRate - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * ADTS header without CRC: MPEG-4, AAC LC, the sampling rate's index, one channel, and the
     * 13-bit length of the whole frame.
     */
    private void writeAdtsHeader(byte[] frame, int frameLength) {
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) ((1 << 6) | (samplingRateIndex << 2));
        frame[3] = (byte) ((1 << 6) | (frameLength >> 11));
        frame[4] = (byte) ((frameLength >> 3) & 0xFF);
        frame[5] = (byte) (((frameLength & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
    }
}
