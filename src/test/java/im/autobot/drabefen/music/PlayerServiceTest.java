/*
 * Checks the rules of MusicPlayService over a generated local library: the play history it stores,
 * wrapping round the list, and switching between local tracks, album track lists and streamed
 * items. Each test gets a fresh service from service(n), calls a play method, then runs the main
 * looper with idle() so queued playback work finishes before it asserts. Results are read either
 * from the service's getters or from the history object stored through SharedPreferenceUtil, which
 * history() splits into ordered arrays.
 */
package im.autobot.drabefen.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.MusicServer;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.bean.OnlineMusic;
import im.autobot.drabefen.host.MusicHost;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

/** The player service's rules: the play history, stepping round the list, switching between kinds of source. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private static final String[] NAMES = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf",
            "Hotel", "India", "Juliett", "Kilo"};

    /**
     * Builds n rows whose names come from NAMES in order, so n may be at most 11; a larger n fails
     * on the NAMES lookup. Every row shares the same artist, album and fourth field, so only the
     * name tells tracks apart.
     */
    private static MusicPlayService service(int tracks) throws Exception {
        String[][] library = new String[tracks][];
        for (int i = 0; i < tracks; i++) {
            library[i] = new String[]{NAMES[i], "Band", "Album", "180000"};
        }
        return MusicHost.setUp(library);
    }

    /**
     * Advances the main looper's clock by 500 ms and runs what falls due. Unlike MusicScreen.idle,
     * it never sleeps the real thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads the history saved under "PLAY_HISTORY" and "MUSIC". "type" selects the type field, and
     * any other word selects the names; both are semicolon-joined lists, newest first. It throws a
     * NullPointerException if nothing was stored yet.
     */
    private static String[] history(String field) {
        Music history = (Music) SharedPreferenceUtil.getObject("PLAY_HISTORY", "MUSIC");
        return "type".equals(field) ? history.getType().split(";") : history.getName().split(";");
    }

    @Test
    public void historyKeepsTheNewestFirstOnceEachUpToNine() throws Exception {
        // Worked case: ids 1 to 11 play Alpha to Kilo, then id 5 (Echo) plays again. Echo moves to
        // the front instead of appearing twice, and only nine entries stay, so the two oldest,
        // Alpha and Bravo, fall off. The type list has the same HISTORY_SIZE length.
        MusicPlayService service = service(11);
        for (int id = 1; id <= 11; id++) {
            service.playMusicById(id);
            idle();
        }
        service.playMusicById(5);
        idle();
        assertArrayEquals(new String[]{"Echo", "Kilo", "Juliett", "India", "Hotel", "Golf", "Foxtrot", "Delta",
                "Charlie"}, history("name"));
        assertEquals(MusicPlayService.HISTORY_SIZE, history("type").length);
    }

    @Test
    public void nextAndPreviousWrapRound() throws Exception {
        // With three tracks, next from Charlie (id 3) wraps to Alpha and previous from Alpha wraps
        // back to Charlie. Playback stays on throughout.
        MusicPlayService service = service(3);
        service.playMusicById(3);
        idle();
        service.playNext(false);
        idle();
        assertEquals("Alpha", service.getCurrentMusic().getName());
        service.playPrevious();
        idle();
        assertEquals("Charlie", service.getCurrentMusic().getName());
        assertTrue(service.isAnyPlaying());
    }

    @Test
    public void eachKindOfSourceStopsTheOther() throws Exception {
        MusicPlayService service = service(2);
        service.playMusicById(1);
        idle();

        Album album = new Album(4519297, "News Breakfast", "", "9.4", "");
        List<Track> tracks = Arrays.asList(new Track(1, "Monday", "", 600, album),
                new Track(2, "Tuesday", "", 610, album));
        // Starts index 1 of the list, Tuesday. The checks that follow run before any idle(), so
        // the local media player must stop synchronously inside playTrackList.
        service.playTrackList(tracks, 1);
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals(MusicPlayService.PLAYBACK_TRACK, service.getPlaybackType());
        assertEquals("Tuesday", service.getCurrentTrack().getTrackTitle());
        assertTrue(service.isAnyPlaying());

        OnlineMusic song = new OnlineMusic();
        song.setTitle("Summer Highway");
        // The streamed URL is the first one in the music server's song table, so the item points
        // at a song the server actually serves.
        song.setSongUrl(MusicServer.start().songDurations().keySet().iterator().next());
        service.playItems(Arrays.asList(song), 0);
        // The item is prepared explicitly by its index before the looper runs; only after that do
        // the track player stop and the media player play.
        service.prepareSource(service.getItemIndex());
        idle();
        assertFalse(service.getPlayerManager().isPlaying());
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals(MusicPlayService.SOURCE_ITEM, service.getSourceType());
        // History types are newest first: the stream, then the album track, then the local song
        // played first.
        assertArrayEquals(new String[]{"STREAM", "track", "LOCAL"}, history("type"));

        // A pause and resume on an item source keeps the same item and restarts the media player,
        // not the track player.
        service.pause();
        service.resume();
        assertEquals("Summer Highway", service.getCurrentItem().getTitle());
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    @Test
    public void albumChosenWhileATrackLoadsPlaysAlone() throws Exception {
        MusicPlayService service = service(2);
        // No idle() here: the local song is still loading when the album track starts. After the
        // looper runs, the late local start must not win, so only the track player plays.
        service.playMusicById(1);

        Album album = new Album(4519297, "News Breakfast", "", "9.4", "");
        service.playTrackList(Arrays.asList(new Track(1, "Monday", "", 600, album)), 0);
        idle();
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals("Monday", service.getCurrentTrack().getTrackTitle());
        assertTrue(service.getPlayerManager().isPlaying());
    }
}
