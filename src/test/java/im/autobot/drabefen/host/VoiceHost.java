package im.autobot.drabefen.host;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.NluServer;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

/**
 * The voice part's host: the device's id, the page's chime, and the language-understanding
 * stand-in on 127.0.0.1 with the app's setting pointed at it. The microphone is host.Microphone.
 */
public class VoiceHost {

    public static NluServer setUp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "c4r0000000000001");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.complete),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        NluServer nlu = new NluServer();
        AppConfig.setNluUrl(nlu.start());
        return nlu;
    }
}
