/*
 * Drives the FM page opened into the pop container: it starts at 87.5 and next and previous step
 * by 0.1. Preset 4 tunes to 101, while preset 8 leaves the frequency and shows the fm_more toast.
 * Then the music menu's spotify button opens a page titled LeTing.
 */
package im.autobot.drabefen.music;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import im.autobot.drabefen.R;
import im.autobot.drabefen.fragment.audio.FmFragment;

/** The FM page steps the frequency and picks presets; the LeTing page opens from the music menu. */
@RunWith(RobolectricTestRunner.class)
public class FmTest {
    @Test
    public void fmStepsAndPresetsThenLeTing() throws Exception {
        MusicScreen screen = new MusicScreen(new String[0][]);
        // the voice page opens the FM page so
        screen.activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.pop, FmFragment.newInstance(), "fmTag").commit();
        // Idling 300 ms lets the committed transaction run before the first text is read.
        screen.idle(300);
        assertEquals("87.5", screen.text(R.id.fm_channel_name));
        screen.tap(R.id.fm_nextBtn);
        screen.tap(R.id.fm_nextBtn);
        assertEquals("87.7", screen.text(R.id.fm_channel_name));
        screen.tap(R.id.fm_preBtn);
        assertEquals("87.6", screen.text(R.id.fm_channel_name));
        screen.tap(R.id.gv_fm, 4);
        assertEquals("101", screen.text(R.id.fm_channel_name));
        // Position 8 of the preset grid tunes nothing; the frequency stays at the previous
        // preset's 101.
        screen.tap(R.id.gv_fm, 8);
        assertEquals("101", screen.text(R.id.fm_channel_name));
        assertEquals(screen.activity.getString(R.string.fm_more), ShadowToast.getTextOfLatestToast());
        screen.tap(R.id.backBtn);

        screen.tap(R.id.menu_music);
        screen.tap(R.id.spotifyBtn);
        assertEquals("LeTing", screen.text(R.id.local_music_title));
        screen.tap(R.id.backBtn);
        screen.view(R.id.pandoraBtn);
    }
}
