package im.autobot.drabefen.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import im.autobot.drabefen.utils.audio.AudioConfig;

/**
 * Reads what the car's microphone took in since the last read. Here the microphone is the host's
 * (host.Microphone), whose sound is the spoken words as UTF-8 text.
 */
public class AudioReader {

    /** The recorded bytes, or null when nothing came in. */
    public static byte[] readAudio(Context context, AudioConfig config) {
        String words = host.Microphone.hear();
        return words == null ? null : words.getBytes(StandardCharsets.UTF_8);
    }
}
