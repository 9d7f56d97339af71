/*
 * Drives the phone screens of MainActivity3 with PhoneHost set up. start builds the activity,
 * waits past startup and opens the phone hub. Each step then taps a view inside a fragment found
 * by its tag, failing at once if that fragment is absent. A call is checked as the next started
 * ACTION_CALL intent plus the name shown on the calling screen. Lists are measured and laid out by
 * hand at 600 by 400 so their rows exist to tap, and recent calls and favourites are read back
 * through SharedPreferenceUtil objects in the PHONE group.
 */
package im.autobot.drabefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.Contacts;
import im.autobot.drabefen.bean.RecentContact;
import im.autobot.drabefen.fragment.call.FavoriteCallFragment;
import im.autobot.drabefen.fragment.call.NumKeyFragment;
import im.autobot.drabefen.fragment.call.RecentCallFragment;
import im.autobot.drabefen.fragment.call.RecentFragment;
import im.autobot.drabefen.host.PhoneHost;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

/** The phone's hub, dial pad, contacts, favourites, recent calls and calling screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * Kept so one test can save state and tear down this activity the way a configuration change
     * would.
     */
    private ActivityController<MainActivity3> controller;
    private MainActivity3 activity;

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        PhoneHost.setUp();
        controller = Robolectric.buildActivity(MainActivity3.class).setup();
        activity = controller.get();
        // 3.1 s of looper time gets past startup before the phone menu is tapped.
        idle(3100);
        activity.findViewById(R.id.menu_phone).performClick();
        idle(100);
    }

    @Test
    public void dialContactsFavouritesAndRecentCalls() throws Exception {
        // dial pad: 1 2 3, call; the off-hook phone closes the calling screen
        tap("PhoneFragment", R.id.KeyBtn);
        AdapterView<?> keys = list("keynumTag", R.id.numkey);
        // Positions 0, 1 and 2 on the pad dial the digits 1, 2 and 3, as the called number shows.
        for (int key : new int[]{0, 1, 2}) {
            keys.performItemClick(keys.getChildAt(key), key, key);
        }
        tap("keynumTag", R.id.callBtn);
        assertCalled("123", "123");
        // Going off hook must remove the calling screen.
        PhoneHost.offHook();
        idle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("callTag"));
        tap("keynumTag", R.id.backBtn);

        // contacts: the star makes Chen Wei a favourite; a tap calls him, with his photo
        tap("PhoneFragment", R.id.ContactsBtn);
        AdapterView<?> contacts = loadedContacts();
        // The star on row 1 makes that contact a favourite before the same row is tapped to call.
        contacts.getChildAt(1).findViewById(R.id.phone_iv_fav_state).performClick();
        contacts.performItemClick(contacts.getChildAt(1), 1, 1);
        assertCalled("13800138000", "Chen Wei");
        // Cancel on the calling screen returns to the contacts page, whose back button is tapped
        // next.
        tap("callTag", R.id.cancel_called);
        tap("contactTag", R.id.backBtn);

        // favourites: Chen Wei, called from there
        tap("PhoneFragment", R.id.favTitle);
        AdapterView<?> favourites = list("favTag", R.id.listView_contact);
        // Only the contact starred above is a favourite.
        assertEquals(1, favourites.getCount());
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        assertCalled("13800138000", "Chen Wei");
        tap("callTag", R.id.backBtn);
        tap("favTag", R.id.backBtn);

        // recent calls, newest first; a tap redials
        tap("PhoneFragment", R.id.RecBtn);
        AdapterView<?> recent = list("recentTag", R.id.listView_contact);
        // Three calls were made, but Chen Wei twice, so there are two rows, newest first.
        assertEquals(2, recent.getCount());
        assertEquals("Chen Wei", text(recent.getChildAt(0), R.id.contact_name));
        assertEquals("123", text(recent.getChildAt(1), R.id.contact_name));
        // Row 1 is "123"; tapping it dials that number again.
        recent.performItemClick(recent.getChildAt(1), 1, 1);
        assertCalled("123", "123");
    }

    @Test
    public void callingScreenRebuiltAfterAConfigurationChangeDoesNotDialAgain() {
        tap("PhoneFragment", R.id.KeyBtn);
        AdapterView<?> keys = list("keynumTag", R.id.numkey);
        for (int key : new int[]{0, 1}) {
            keys.performItemClick(keys.getChildAt(key), key, key);
        }
        tap("keynumTag", R.id.callBtn);
        assertCalled("12", "12");
        // a configuration change builds the activity and its calling screen again from the saved state
        Bundle state = new Bundle();
        // Saves, pauses, stops and destroys in the order a configuration change uses, then sets up
        // a new activity from the saved bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity3.class).setup(state).get();
        idle(100);
        // The rebuilt calling screen still shows the number.
        assertEquals("12", text(fragment("callTag").getView(), R.id.calling_name));
        // The new activity started nothing, so rebuilding the screen did not dial again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyNumberIsNotCalled() {
        tap("PhoneFragment", R.id.KeyBtn);
        tap("keynumTag", R.id.callBtn);
        // With nothing typed, call starts no activity and stores nothing under RECENT.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SharedPreferenceUtil.getObject("PHONE", "RECENT"));
    }

    @Test
    public void starTogglesAFavouriteOnceAcrossVisits() throws Exception {
        tap("PhoneFragment", R.id.ContactsBtn);
        // Star row 0, leave, and come back, so a fresh load must show it starred.
        loadedContacts().getChildAt(0).findViewById(R.id.phone_iv_fav_state).performClick();
        tap("contactTag", R.id.backBtn);
        tap("PhoneFragment", R.id.ContactsBtn);
        AdapterView<?> contacts = loadedContacts();
        assertTrue(((Contact) contacts.getItemAtPosition(0)).isFavourite());
        contacts.getChildAt(0).findViewById(R.id.phone_iv_fav_state).performClick();
        assertFalse(((Contact) contacts.getItemAtPosition(0)).isFavourite());
        // After unstarring, the stored CONTACTS list is empty, so it holds only starred contacts.
        assertEquals(0, ((Contacts) SharedPreferenceUtil.getObject("PHONE", "CONTACTS")).getContacts().size());
    }

    /** The four screens that record a call keep one rule: oldest first, no number twice, ten at most. */
    @Test
    public void recentCallsKeepTenWithoutDuplicates() {
        // Each recorder is a method reference on a new fragment, called without attaching that
        // fragment to an activity.
        List<Consumer<Contact>> recorders = Arrays.asList(new NumKeyFragment()::saveRecentContact,
                new RecentFragment()::saveRecentContact, new FavoriteCallFragment()::recordRecentContact,
                new RecentCallFragment()::recordRecentContact);
        for (Consumer<Contact> record : recorders) {
            // Each recorder starts from an empty stored list, so one recorder's results cannot
            // carry into the next one's check.
            SharedPreferenceUtil.putObject("PHONE", "RECENT", new RecentContact());
            for (String number : new String[]{"1", "2", "1"}) {
                record.accept(new Contact("", number, 0));
            }
            // Recording 1, 2, 1 gives 2, 1: a repeated number moves to the end instead of
            // appearing twice.
            assertEquals(Arrays.asList("2", "1"), recentNumbers());
            for (int i = 3; i <= 12; i++) {
                record.accept(new Contact("", String.valueOf(i), 0));
            }
            // Adding 3 to 12 makes twelve distinct numbers; only the last ten stay, so 2 and 1
            // drop off the front.
            assertEquals(Arrays.asList("3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), recentNumbers());
            record.accept(new Contact("", "5", 0));
            // Repeating 5 moves it to the end, and the count stays at ten.
            assertEquals(Arrays.asList("3", "4", "6", "7", "8", "9", "10", "11", "12", "5"), recentNumbers());
        }
    }

    private List<String> recentNumbers() {
        List<String> numbers = new ArrayList<>();
        for (Contact contact : ((RecentContact) SharedPreferenceUtil.getObject("PHONE", "RECENT")).getContacts()) {
            numbers.add(contact.getPhoneNum());
        }
        return numbers;
    }

    private void assertCalled(String number, String shownName) {
        idle(100);
        // Taking the intent removes it from the started-activity queue, so each call is checked
        // once.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
        assertEquals(shownName, text(fragment("callTag").getView(), R.id.calling_name));
    }

    /** The contacts load on a thread of their own. */
    private AdapterView<?> loadedContacts() throws InterruptedException {
        AdapterView<?> contacts = list("contactTag", R.id.listView_contact);
        // Polls at most 100 times, each a 10 ms sleep and 50 ms of looper time, until the list has
        // rows.
        for (int i = 0; i < 100 && contacts.getCount() == 0; i++) {
            Thread.sleep(10);
            idle(50);
        }
        // The loaded contact list has exactly four entries.
        assertEquals(4, contacts.getCount());
        // Looked up and laid out again so the rows reflect the loaded data.
        return list("contactTag", R.id.listView_contact);
    }

    private Fragment fragment(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment fails with its tag as the message.
        assertNotNull(tag, fragment);
        return fragment;
    }

    private void tap(String tag, int id) {
        fragment(tag).getView().findViewById(id).performClick();
        idle(100);
    }

    private AdapterView<?> list(String tag, int id) {
        AdapterView<?> list = fragment(tag).getView().findViewById(id);
        // Gives the list a fixed size and layout so getChildAt returns real rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 400);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the whole amount in one call, running everything due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
