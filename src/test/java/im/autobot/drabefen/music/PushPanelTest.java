/*
 * Drives the whole main screen through MusicScreen, starting with LocalMusicTest.TRACKS, to check
 * the home panel. The panel's recently played row reopens the right player for each kind of
 * source, and its fixed albums and charts start playback. The screen returns to the panel by
 * tapping back out of players, lists and the music menu. Opening and closing the music menu
 * refreshes the panel before its rows are read. A second test checks that the panel registers a
 * single MUSIC_STATUS receiver across pause and resume cycles, and that it ignores chart taps once
 * its service connection is lost.
 */
package im.autobot.drabefen.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.autobot.drabefen.R;
import im.autobot.drabefen.fragment.audio.PlayerFragment;
import im.autobot.drabefen.fragment.audio.album.XmFmFragment;

/** The home panel: recently played (each kind reopens its player), the fixed albums, the charts. */
@RunWith(RobolectricTestRunner.class)
public class PushPanelTest {
    @Test
    public void recentAlbumsAndChartsReopenTheirPlayers() throws Exception {
        // Plays local row 1, then three backs leave the player, the local list and the music menu,
        // which puts the panel on screen.
        MusicScreen screen = new MusicScreen(LocalMusicTest.TRACKS);
        screen.openLocalMusic();
        screen.tap(R.id.listView_localmusic, 1);
        screen.tap(R.id.backBtn);
        screen.tap(R.id.backBtn);
        screen.tap(R.id.backBtn);
        screen.idle(700);
        // back from the music menu: the home panel
        assertEquals("Blue Road", screen.rowText(R.id.recent_play_rv, 0, R.id.name));
        assertEquals(screen.activity.getString(R.string.news_breakfast),
                screen.rowText(R.id.rv_auslese, 1, R.id.name));

        // a chart plays its songs, most played first
        screen.tap(R.id.rv_auslese, 8);
        // The chart's songs arrive from the server, so the extra second lets its first song start.
        screen.idle(1000);
        // The song_name view shows the title shortened, cut after its first twelve characters.
        assertEquals("Summer Highw...", screen.text(R.id.song_name));
        assertTrue(PlayerFragment.musicService.isAnyPlaying());
        screen.tap(R.id.backBtn);

        // Opening and leaving the music menu brings the panel back with a fresh recent list. The
        // chart song is now row 0, which pushes the local song to row 1.
        screen.tap(R.id.menu_music);
        screen.tap(R.id.backBtn);
        screen.idle(500);
        assertEquals("Summer Highway", screen.rowText(R.id.recent_play_rv, 0, R.id.name));
        screen.tap(R.id.recent_play_rv, 1);
        screen.idle(1000);
        assertEquals("Blue Road", screen.text(R.id.song_name));

        // a fixed album opens its tracks, the first playing; the track then is in the history
        screen.tap(R.id.backBtn);
        screen.tap(R.id.menu_music);
        screen.tap(R.id.backBtn);
        screen.idle(500);
        // Fixed album at row 1: its title is shortened in xm_fm_title, while the service holds the
        // full title of the album's first track.
        screen.tap(R.id.rv_auslese, 1);
        assertEquals("News Breakfast: ...", screen.text(R.id.xm_fm_title));
        assertEquals("News Breakfast: Monday", XmFmFragment.musicService.getCurrentTrack().getTrackTitle());
        screen.tap(R.id.backBtn);
        screen.tap(R.id.menu_music);
        screen.tap(R.id.backBtn);
        screen.idle(500);
        // The album track now heads the recent list. Tapping it reopens the album's track list
        // rather than a single song.
        screen.tap(R.id.recent_play_rv, 0);
        assertEquals("News Breakfast: Monday", screen.rowText(R.id.listView_localmusic, 0, R.id.tv_music_name));
    }

    @Test
    public void panelKeepsOneStatusListenerAndWaitsForItsService() throws Exception {
        MusicScreen screen = new MusicScreen(LocalMusicTest.TRACKS);
        screen.tap(R.id.menu_music);
        screen.tap(R.id.backBtn);
        screen.idle(500);
        // Two pause and resume cycles must still leave exactly one receiver. A listener added on
        // every resume and never removed would make the count grow.
        screen.controller.pause().resume();
        screen.controller.pause().resume();
        assertEquals(1, shadowOf(screen.activity.getApplication())
                .getReceiversForIntent(new Intent("MUSIC_STATUS")).size());

        // the player service gone: a chart tap does nothing
        for (ServiceConnection connection : shadowOf(screen.activity.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        screen.tap(R.id.rv_auslese, 8);
        assertNull(screen.activity.getSupportFragmentManager().findFragmentByTag("playTag"));
    }
}
