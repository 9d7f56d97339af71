package im.autobot.drabefen.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

import im.autobot.drabefen.utils.audio.AudioConfig;

/**
 * Reads the car's microphone through one AudioRecord, started by the first read and recording until stop.
 */
public class AudioReader {
    private static AudioRecord record;

    /** The recorded bytes, or null when nothing came in. */
    public static synchronized byte[] readAudio(Context context, AudioConfig config) {
        if (record == null) {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(),
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, config.getBufferSize());
            record.startRecording();
        }
        byte[] buffer = new byte[config.getBufferSize()];
        int read = record.read(buffer, 0, buffer.length);
        return read > 0 ? Arrays.copyOf(buffer, read) : null;
    }

    /** Stops and releases the recording; the next read starts a new one. */
    public static synchronized void stop() {
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }
}
