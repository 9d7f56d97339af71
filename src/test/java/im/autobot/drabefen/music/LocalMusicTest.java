/*
 * Checks local music through MusicScreen with four tracks. The list drops the 20-second ident and
 * sorts by title (Amber Sky, Blue Road, Cold Tea), and the test plays, pauses and steps through
 * it. A second test checks the player clock's change of format at one minute.
 */
package im.autobot.drabefen.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.autobot.drabefen.R;
import im.autobot.drabefen.fragment.audio.PlayerFragment;

/** The music menu, the local list and the player. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    static final String[][] TRACKS = {
            {"Blue Road", "Ann Lee", "Roads", "200000"},
            {"Cold Tea", "Bo Wu", "Home", "125000"},
            {"Short Ident", "Radio", "Idents", "20000"},
            {"Amber Sky", "Ann Lee", "Roads", "90000"}};

    @Test
    public void tappedTrackPlaysAndPlayerSteps() throws Exception {
        MusicScreen screen = new MusicScreen(TRACKS);
        screen.openLocalMusic();
        // tracks of a minute or less are left out; the list is by title
        assertEquals(3, screen.rows(R.id.listView_localmusic));
        // Row 2 counts from zero: Amber Sky and Blue Road come first.
        assertEquals("Cold Tea", screen.rowText(R.id.listView_localmusic, 2, R.id.tv_music_name));

        screen.tap(R.id.listView_localmusic, 2);
        screen.idle(3000);
        assertEquals("Cold Tea", screen.text(R.id.song_name));
        assertEquals("-- Bo Wu --", screen.text(R.id.music_men));
        // 125000 ms is 125 s, shown as 2:05.
        assertEquals("2:05", screen.text(R.id.end_time));
        // After 3000 ms of idling the clock has moved one to three seconds, so the test accepts
        // any of those.
        assertTrue(screen.text(R.id.start_time).matches("00:0[1-3]"));
        assertTrue(((ProgressBar) screen.view(R.id.seekBar)).getProgress() > 0);
        assertTrue(PlayerFragment.musicService.isAnyPlaying());

        screen.tap(R.id.playBtn);
        assertFalse(PlayerFragment.musicService.isAnyPlaying());
        String pausedAt = screen.text(R.id.start_time);
        screen.idle(2000);
        // A paused player's clock does not move while the looper idles.
        assertEquals(pausedAt, screen.text(R.id.start_time));
        screen.tap(R.id.playBtn);
        assertTrue(PlayerFragment.musicService.isAnyPlaying());

        screen.tap(R.id.nextBtn);
        screen.idle(500);
        // Next from the last row wraps round to the first, Amber Sky.
        assertEquals("Amber Sky", screen.text(R.id.song_name));
        screen.tap(R.id.preBtn);
        screen.tap(R.id.preBtn);
        screen.idle(500);
        // Two steps back from Amber Sky wrap to Cold Tea, then reach Blue Road.
        assertEquals("Blue Road", screen.text(R.id.song_name));
    }

    @Test
    public void playerClockTurnsFromFiftyNineSecondsToOneMinute() throws Exception {
        MusicScreen screen = new MusicScreen(TRACKS);
        screen.openLocalMusic();
        screen.tap(R.id.listView_localmusic, 1);
        // Jumps 55 s at once into the 200-second Blue Road, then steps 50 ms at a time, at most
        // 300 steps or 15 s, until the clock shows 00:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        for (int step = 0; step < 300 && !"00:59".equals(screen.text(R.id.start_time)); step++) {
            screen.idle(50);
        }
        assertEquals("00:59", screen.text(R.id.start_time));
        // At most 40 more steps (2 s) are allowed for the change; past a minute the clock drops
        // the zero-padded minutes, as 1:00.
        for (int step = 0; step < 40 && "00:59".equals(screen.text(R.id.start_time)); step++) {
            screen.idle(50);
        }
        assertEquals("1:00", screen.text(R.id.start_time));
    }
}
