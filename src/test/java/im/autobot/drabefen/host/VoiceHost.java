package im.autobot.drabefen.host;

import android.media.AudioRecord;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.NluServer;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

/**
 * The voice part's host: the device's id, the page's chime, the language-understanding stand-in on
 * 127.0.0.1 with the app's setting pointed at it, and the microphone, which feeds the app's recorders
 * (Robolectric's AudioRecord source): the words said to a recorder that records, as UTF-8 bytes, then
 * silence (zero bytes).
 */
public class VoiceHost {
    /** Each recorder that has read, with the words said to it that it has not read yet. */
    private static final Map<AudioRecord, byte[]> unread = new WeakHashMap<>();

    public static NluServer setUp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "c4r0000000000001");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.complete),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return read(record, data, offset, size);
            }
        });
        NluServer nlu = new NluServer();
        AppConfig.setNluUrl(nlu.start());
        return nlu;
    }

    /**
     * The user says the words once a recorder records (waiting up to 2 s for one): every recorder
     * recording then hears them.
     */
    public static void say(String words) throws InterruptedException {
        for (int i = 0; i < 200 && !hear(words.getBytes(StandardCharsets.UTF_8)); i++) {
            Thread.sleep(10);
        }
    }

    private static synchronized boolean hear(byte[] words) {
        boolean heard = false;
        for (Map.Entry<AudioRecord, byte[]> entry : unread.entrySet()) {
            if (entry.getKey().getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                byte[] before = entry.getValue();
                byte[] all = Arrays.copyOf(before, before.length + words.length);
                System.arraycopy(words, 0, all, before.length, words.length);
                entry.setValue(all);
                heard = true;
            }
        }
        return heard;
    }

    private static synchronized int read(AudioRecord record, byte[] data, int offset, int size) {
        byte[] words = unread.getOrDefault(record, new byte[0]);
        if (words.length == 0) {
            Arrays.fill(data, offset, offset + size, (byte) 0);
            unread.put(record, words);
            return size;
        }
        int count = Math.min(words.length, size);
        System.arraycopy(words, 0, data, offset, count);
        unread.put(record, Arrays.copyOfRange(words, count, words.length));
        return count;
    }
}
