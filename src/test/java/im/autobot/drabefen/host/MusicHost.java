package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.Utils;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import host.MediaLibrary;
import host.MusicServer;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.service.MusicPlayService;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The host's part for music: the tracks on the device (the media library), the song-search and chart
 * server on this machine, pictures from the web served by it too, and the system running the player service.
 */
public class MusicHost {
    /** The tracks the start puts on the device: title, artist, album, length in ms. */
    static final String[][] START_TRACKS = {
            {"Morning Drive", "The Commuters", "Open Road", "185000"},
            {"Harbour Lights", "Mira Chen", "Coastline", "214000"},
            {"Rain on the Windscreen", "The Commuters", "Open Road", "172000"},
            {"Station Jingle", "Radio Tag", "Idents", "30000"},
            {"Night Market", "Lao Wang", "City Songs", "245000"}};

    /** The start's media library: none when MEDIA_LIBRARY=empty. */
    static void setUpStart() throws Exception {
        setUp("empty".equals(System.getenv("MEDIA_LIBRARY")) ? new String[0][] : START_TRACKS);
    }

    /**
     * Puts these tracks (title, artist, album, length in ms) on the device and starts the music side;
     * gives the player service the system runs.
     */
    public static MusicPlayService setUp(String[][] tracks) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicServer server = MusicServer.start();
        AppConfig.musicSearchUrl = server.base() + "/music/tencent/search";
        AppConfig.musicChartUrl = server.base() + "/music_rec";
        for (Map.Entry<String, Integer> song : server.songDurations().entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getKey()),
                    new ShadowMediaPlayer.MediaInfo(song.getValue(), 300));
        }
        // every picture from the web comes from the server on this machine; the dash cams' are already here
        HttpUrl local = HttpUrl.get(server.base());
        OkHttpClient pictures = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().url().host().startsWith("127.") ? chain.request()
                : chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme("http").host(local.host()).port(local.port()).build()).build())).build();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new OkHttp3Downloader(pictures)).build());
        } catch (IllegalStateException alreadySet) {
            // an earlier test of this run set it up the same way
        }

        MediaLibrary.clear();
        File music = Files.createTempDirectory("music").toFile();
        for (String[] track : tracks) {
            File file = new File(music, track[0] + ".wav");
            Files.write(file.toPath(), MusicServer.tone());
            MediaLibrary.add(track[0], track[1], track[2], Integer.parseInt(track[3]), file);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(track[3]), 300));
        }
        Robolectric.buildContentProvider(MediaLibrary.class).create("media");

        // the car is on Wi-Fi (utilcode keeps the first app it saw: give it this one)
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Utils.init(app);

        // the system runs the player service, every binding reaches it; the Ximalaya player starts quiet
        XmPlayerManager.getInstance(app).pause();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicPlayService.class),
                new ComponentName(app, MusicPlayService.class), service.onBind(null));
        return service;
    }
}
