/*
 * Checks the online radio and album screens through MusicScreen, with no local tracks.
 * MainActivity3 subclasses override getLocation, so the FM list follows the province named in the
 * location's address. With no location at all, the list falls back to the first province. The
 * tests also walk recommended albums from category to subcategory to album to tracks and back. The
 * lists fill asynchronously, so rows are read through MusicScreen's tap and rowText, which wait
 * for them to appear.
 */
package im.autobot.drabefen.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.audio.album.HotAudioFragment;
import im.autobot.drabefen.fragment.audio.album.XmFmFragment;

/** Ximalaya radio stations of the province, albums and their tracks. */
@RunWith(RobolectricTestRunner.class)
public class XimalayaTest {
    /** The car in Hangzhou. */
    public static class InHangzhou extends MainActivity3 {
        /**
         * Only getAddress is overridden. The province at the end of the address string is what the
         * FM list is expected to follow.
         */
        @Override
        public AMapLocation getLocation() {
            return new AMapLocation("gps") {
                @Override
                public String getAddress() {
                    return "12 West Lake Road, Hangzhou, Zhejiang";
                }
            };
        }
    }

    public static class NoFix extends MainActivity3 {
        @Override
        public AMapLocation getLocation() {
            // A null location leaves no address, so the default province is used.
            return null;
        }
    }

    @Test
    public void radiosOfTheProvinceThenHotAlbumTracks() throws Exception {
        // An empty library leaves only online content on the screen.
        MusicScreen screen = new MusicScreen(InHangzhou.class, new String[0][]);
        screen.tap(R.id.menu_music);
        screen.tap(R.id.FmBtn);
        // The province has three stations. The first one starts at once, and its name becomes the
        // FM title.
        assertEquals(3, screen.rows(R.id.listView_localmusic));
        assertEquals("Zhejiang Voice", screen.rowText(R.id.listView_localmusic, 0, R.id.tv_music_name));
        assertEquals("Zhejiang Voice", screen.text(R.id.xm_fm_title));
        assertTrue(XmFmFragment.musicService.isAnyPlaying());
        // Next steps to the second station in the list.
        screen.tap(R.id.fm_nextBtn);
        assertEquals("Zhejiang Traffic Radio", XmFmFragment.musicService.getCurrentRadio().getRadioName());

        screen.tap(R.id.backBtn);
        // The album button lists albums. Tapping album 0 lists its three tracks, each titled with
        // the album name first.
        screen.tap(R.id.pandoraBtn);
        assertEquals("Crosstalk Classics", screen.rowText(R.id.listView_localmusic, 0, R.id.tv_music_name));
        screen.tap(R.id.listView_localmusic, 0);
        assertEquals("Crosstalk Classics: The Doctor", screen.rowText(R.id.listView_localmusic, 0, R.id.tv_music_name));
        assertEquals(3, screen.rows(R.id.listView_localmusic));
        screen.tap(R.id.listView_localmusic, 2);
        // Tapping row 2 makes the SDK player's current index 2, so list positions match player
        // indexes.
        assertEquals(2, XmPlayerManager.getInstance(screen.activity).getCurrentIndex());
        assertEquals("Crosstalk Classics: The Banquet", XmFmFragment.musicService.getCurrentTrack().getTrackTitle());

        // Back returns from the tracks to the album list.
        screen.tap(R.id.backBtn);
        assertEquals("Crosstalk Classics", screen.rowText(R.id.listView_localmusic, 0, R.id.tv_music_name));
    }

    @Test
    public void firstProvinceWhenThePositionIsNotKnown() throws Exception {
        MusicScreen screen = new MusicScreen(NoFix.class, new String[0][]);
        screen.tap(R.id.menu_music);
        screen.tap(R.id.FmBtn);
        assertEquals("Beijing News Radio", screen.rowText(R.id.listView_localmusic, 0, R.id.tv_music_name));
        assertEquals(3, screen.rows(R.id.listView_localmusic));
    }

    @Test
    public void recommendedAlbumsDrillDownToTracks() throws Exception {
        MusicScreen screen = new MusicScreen(new String[0][]);
        screen.tap(R.id.menu_music);
        // The recommended fragment is added by hand with an empty source type. It takes the
        // R.id.pop container and tag "xmaudioTag" and hides MusicFragment; commit is asynchronous,
        // so the idle lets it run.
        HotAudioFragment recommended = HotAudioFragment.newInstance();
        recommended.setSourceType("");
        FragmentManager fm = screen.activity.getSupportFragmentManager();
        fm.beginTransaction().hide(fm.findFragmentByTag("MusicFragment"))
                .add(R.id.pop, recommended, "xmaudioTag").commit();
        screen.idle(300);
        // Drill-down: category row 2, then subcategory row 1, then album row 0, then its tracks.
        assertEquals("Comedy", screen.rowText(R.id.listView_localmusic, 2, R.id.tv_music_name));
        screen.tap(R.id.listView_localmusic, 2);
        assertEquals("Crosstalk", screen.rowText(R.id.listView_localmusic, 1, R.id.tv_music_name));
        screen.tap(R.id.listView_localmusic, 1);
        assertEquals("Crosstalk Classics", screen.rowText(R.id.listView_localmusic, 0, R.id.tv_music_name));
        screen.tap(R.id.listView_localmusic, 0);
        assertEquals("Crosstalk Classics: The Doctor", screen.rowText(R.id.listView_localmusic, 0, R.id.tv_music_name));

        // Two backs climb from the tracks to the subcategory list, whose row 1 is unchanged.
        screen.tap(R.id.backBtn);
        screen.tap(R.id.backBtn);
        assertEquals("Crosstalk", screen.rowText(R.id.listView_localmusic, 1, R.id.tv_music_name));
    }
}
