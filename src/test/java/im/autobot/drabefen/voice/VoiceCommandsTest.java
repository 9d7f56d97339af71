/*
 * End-to-end voice command tests built on VoiceTestBase. Each one says a sentence, then waits on
 * what follows: the result list, a stored preference, a started intent, the music service, the map
 * or the synthesizer's log. Follow-ups such as "next" or "the second one" act on the list that the
 * previous command left on the page. Each test therefore keeps its own order of commands.
 */
package im.autobot.drabefen.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import im.autobot.drabefen.R;
import im.autobot.drabefen.bean.NewsItem;
import im.autobot.drabefen.bean.OnlineMusic;
import im.autobot.drabefen.fragment.voice.VoiceFaceFragment;
import im.autobot.drabefen.host.NaviHost;

/** Each command the voice page understands, from a spoken sentence to its result. */
public class VoiceCommandsTest extends VoiceTestBase {

    /**
     * The page's single result list, which places, contacts, episodes and news all reuse.
     */
    private ListView results() {
        return view(R.id.ai_bot_list);
    }

    /**
     * Returns "" while the list is empty, so the waitFor conditions can compare it before results
     * arrive. The cast assumes the list currently holds places.
     */
    private String firstPlace() {
        return results().getCount() == 0 ? "" : ((PoiItem) results().getAdapter().getItem(0)).getTitle();
    }

    /**
     * Kept as a field so the lambda in awaitStarted can assign it.
     */
    private Intent started;

    /** Waits for the app to start another app's activity, and gives that intent. */
    private Intent awaitStarted() throws InterruptedException {
        started = null;
        // waitFor evaluates the condition once more in its final assert. The short-circuit makes
        // that call return the intent already found instead of consuming the next one, which would
        // be null.
        waitFor(() -> started != null || (started = shadowOf(activity).getNextStartedActivity()) != null);
        return started;
    }

    @Test
    public void placesAreSearchedPagedAndPickedByNumber() throws Exception {
        say("navigate to station");
        // A page holds four places. "next" must show page 2 with a different, non-empty first
        // entry, and "previous" must bring the first one back.
        waitFor(() -> results().getCount() == 4);
        String first = firstPlace();
        say("next");
        waitFor(() -> "2".equals(text(R.id.text_page_number)) && !first.equals(firstPlace()) && !firstPlace().isEmpty());
        say("previous");
        waitFor(() -> "1".equals(text(R.id.text_page_number)) && first.equals(firstPlace()));

        say("find a gas station nearby");
        waitFor(() -> firstPlace().contains("Gas Station"));
        say("the second one");
        // Picking by ordinal starts navigation straight away, with at least one planned route.
        waitFor(() -> activity.isNavigating());
        assertTrue(activity.getMapFragment().getRouteCount() > 0);
    }

    @Test
    public void contactsAreCalledByNameOrPickedFromSeveral() throws Exception {
        say("call anna berger");
        // A single matching contact is dialled without a list. The intent carries a tel: URI of
        // that number.
        assertEquals("tel:4915123456789", awaitStarted().getData().toString());

        say("call 陈伟");
        // Two contacts share this name, so the list comes first and the ordinal chooses the number
        // to dial.
        waitFor(() -> results().getCount() == 2);
        say("the first one");
        assertEquals("tel:13920002222", awaitStarted().getData().toString());

        say("call nobody at all");
        waitForSpoken(activity.getString(R.string.common_no_contact));
        // With no match, only the spoken reply follows and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void songsPlayLocalFirstThenOnlineAndAreSteered() throws Exception {
        say("play harbour lights");
        // A title found on the device plays as local music, while one not found there plays as an
        // online item through getCurrentItem.
        waitFor(() -> VoiceFaceFragment.musicService.isAnyPlaying()
                && "Harbour Lights".equals(VoiceFaceFragment.musicService.getCurrentMusic().getName()));
        say("next song");
        waitFor(() -> !"Harbour Lights".equals(VoiceFaceFragment.musicService.getCurrentMusic().getName()));
        say("previous song");
        waitFor(() -> "Harbour Lights".equals(VoiceFaceFragment.musicService.getCurrentMusic().getName()));
        say("stop the music");
        waitFor(() -> !VoiceFaceFragment.musicService.isAnyPlaying());

        say("play paper planes");
        waitFor(() -> VoiceFaceFragment.musicService.getCurrentItem() != null
                && "Paper Planes".equals(VoiceFaceFragment.musicService.getCurrentItem().getTitle()));
        // the chart of the most played songs
        say("play the recommended songs");
        waitFor(() -> "Summer Highway".equals(VoiceFaceFragment.musicService.getCurrentItem().getTitle()));

        // two episodes of a show on the device: a list, whose arrows look for the show's albums
        say("play talk show tonight");
        // Both episodes are local, so the page lists two items instead of playing one.
        waitFor(() -> results().getCount() == 2);
        view(R.id.btn_next).performClick();
        waitForSpoken(activity.getString(R.string.voice_no_find_music));
        view(R.id.btn_up).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("xmtrackTag") != null);
    }

    @Test
    public void weatherHereAndInANamedCityOnADay() throws Exception {
        say("what is the weather like");
        waitFor(() -> activity.findViewById(R.id.weather_city) != null);
        // Without a city, the weather is given for the host's location and today's date.
        assertEquals("Shenzhen-Guangdong-China", text(R.id.weather_city));
        assertEquals(day(0), text(R.id.weather_date));

        say("what is the weather like in beijing tomorrow");
        waitFor(() -> "Beijing-Beijing-China".equals(text(R.id.weather_city)));
        assertEquals(day(1), text(R.id.weather_date));
        // The spoken forecast must match the host's data for tomorrow exactly, condition text
        // included.
        waitForSpoken("tomorrow: 雾, 0 to 10 degrees, wind N");

        say("what is the weather like in atlantis");
        waitForSpoken(activity.getString(R.string.common_no_weather));
    }

    @Test
    public void screensAndAppsOpenByName() throws Exception {
        say("play harbour lights");
        waitFor(() -> VoiceFaceFragment.musicService.isAnyPlaying());
        say("close the music");
        // "close the music" must stop playback just as "stop" does.
        waitFor(() -> !VoiceFaceFragment.musicService.isAnyPlaying());

        say("open the radio");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fmTag") != null);
        say("open the keypad");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("keynumTag") != null);

        say("open calculator");
        // An installed app is launched by its package, while a missing app and an unknown one each
        // get their own spoken reply.
        assertEquals("com.android.calculator2", awaitStarted().getComponent().getPackageName());
        say("open browser");
        waitForSpoken(activity.getString(R.string.not_installation));
        say("open the time machine");
        waitForSpoken(activity.getString(R.string.not_support_app));
        say("open navigation");
        waitForSpoken(activity.getString(R.string.voice_where_navi));

        say("navigation voice off");
        // The navigation voice switch is stored under this key as "2" for off and "1" for on.
        waitFor(() -> "2".equals(pref("sp_setting_road_lu")));
        say("navigation voice on");
        waitFor(() -> "1".equals(pref("sp_setting_road_lu")));
    }

    @Test
    public void homeAndOfficeAreSetReachedAndForgotten() throws Exception {
        say("set home to here");
        // "here" stores the host's coordinates as latitude and longitude joined by a comma.
        waitFor(() -> (NaviHost.LAT + "," + NaviHost.LNG).equals(pref("location_home_lnglat")));

        say("set office to station");
        waitFor(() -> results().getCount() > 1);
        // The title is read before choosing, because the list changes once a place is picked.
        String second = ((PoiItem) results().getAdapter().getItem(1)).getTitle();
        say("the second one");
        waitFor(() -> second.equals(pref("location_company_address")));

        say("go to the office");
        waitFor(() -> activity.isNavigating());
        // Leaves navigation so that the later commands start from the map again.
        view(R.id.navi_exit).performClick();
        idle(300);

        say("forget my home");
        // pref defaults to "", so a forgotten home reads as empty and "go home" then asks for one
        // to be set.
        waitFor(() -> pref("location_home_lnglat").isEmpty());
        say("go home");
        waitForSpoken(activity.getString(R.string.set_home));
    }

    @Test
    public void anUnsetOfficeIsAskedForByName() throws Exception {
        say("from here to the office");
        waitForSpoken(activity.getString(R.string.set_office));
        assertFalse(activity.isNavigating());
    }

    @Test
    public void trafficOnThisRoadOrANamedOne() throws Exception {
        say("how is the traffic");
        waitForSpoken("Shennan Avenue: slow");
        say("traffic on binhe avenue");
        // The first reply is already logged, so two lines mean the named road got an answer of its
        // own.
        waitFor(() -> spokenCount() >= 2);
        say("traffic on moon road");
        waitForSpoken(activity.getString(R.string.no_traffic_info));
    }

    @Test
    public void routeFromAToB() throws Exception {
        say("from futian station to the airport");
        waitFor(() -> activity.getMapFragment().getRouteCount() > 0);
        // The route summary is spoken with the origin and the destination as heard.
        waitFor(() -> spokenCount() > 0 && lastSpoken().startsWith("From futian station to airport: "));

        say("from here to the airport");
        waitFor(() -> results().getCount() > 0);
        say("the first one");
        waitFor(() -> activity.isNavigating());
    }

    @Test
    public void eventsOfADayAreReadAndDeleted() throws Exception {
        say("what are today's events");
        waitFor(() -> text(R.id.robot_message_text).contains("Team meeting"));
        // Today holds both of the host's events, and the one for another day stays out.
        assertTrue(text(R.id.robot_message_text).contains("Dentist"));
        assertFalse(text(R.id.robot_message_text).contains("Car service"));

        say("delete tomorrow's events");
        waitForSpoken(activity.getString(R.string.schedule_delete_info));
        say("what are tomorrow's events");
        waitForSpoken(activity.getString(R.string.common_no_schedule));
        say("what are the day after tomorrow's events");
        waitFor(() -> text(R.id.robot_message_text).contains("Dinner with Anna"));
    }

    @Test
    public void carAndMapControls() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        say("maximum volume");
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        say("volume down");
        // Volume moves from the maximum down by one step, then to 0 on mute.
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1);
        say("mute");
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);

        // Copied into a local so the lambda can compare against the zoom from before the command.
        float zoom = map().getCameraPosition().zoom;
        say("zoom in");
        waitFor(() -> map().getCameraPosition().zoom > zoom);
        say("night mode");
        waitFor(() -> "2".equals(pref("sp_setting_map_auto")));
        say("where am i");
        waitFor(() -> spokenCount() > 0 && lastSpoken().startsWith("You are at"));

        say("from here to the airport");
        waitFor(() -> results().getCount() > 0);
        say("the first one");
        waitFor(() -> activity.isNavigating());
        say("avoid highways");
        // While navigating, avoiding highways must both store "1" and announce the recalculation.
        // One wait holds both conditions because they may arrive in either order.
        waitFor(() -> "1".equals(pref("sp_setting_no_high_way")) && lastSpoken().startsWith("Route recalculated"));
    }

    @Test
    public void newsRecommendedOrOnAKeywordShownAndReadOut() throws Exception {
        say("read the news");
        // Six recommended items are listed, and the first is read out as the music service's
        // current song.
        waitFor(() -> results().getCount() == 6);
        waitFor(() -> VoiceFaceFragment.musicService.getCurrentSong() != null
                && VoiceFaceFragment.musicService.getCurrentSong().getTitle().equals(((NewsItem) results().getAdapter().getItem(0)).getTitle()));

        say("news about cars");
        waitFor(() -> results().getCount() == 2);
        say("news about dragons");
        waitForSpoken(activity.getString(R.string.voice_no_rec_news));
    }

    /**
     * The date that many days from now, in the default time zone. For example, day(1) is
     * tomorrow's date, and the long literal keeps the product in long arithmetic.
     */
    private static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(System.currentTimeMillis() + days * 86400000L);
    }
}
