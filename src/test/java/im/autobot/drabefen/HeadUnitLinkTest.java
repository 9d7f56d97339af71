/*
 * Exercises the app's link to a simulated head unit through the application context. start builds
 * MainActivity3 and then reads HostApplication.headUnit, which the tests use as the linked head
 * unit. Listeners are registered under names such as "map" and "player", then night, drive and
 * microphone changes are made on the head unit to see which listeners hear them. The tests also
 * check how many listeners the head unit holds, and what happens across a disconnect and a new
 * connect.
 */
package im.autobot.drabefen;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabefen.android.commonapi.IDeviceStatusListener;
import com.drabefen.android.commonapi.IDeviceStatusManager;
import com.drabefen.lib.DrabeFenApplicationContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import host.HeadUnit;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.host.HostApplication;

/** The head-unit link, and the sharing and fan-out rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitLinkTest {
    /**
     * The Robolectric application, cast to the app's context type, whose register, unregister,
     * connect and disconnect methods are what these tests drive.
     */
    private final DrabeFenApplicationContext app = (DrabeFenApplicationContext) RuntimeEnvironment.getApplication();

    /** A holder's listener: keeps what the head unit told it. */
    private static class Heard extends IDeviceStatusListener.Stub {
        /**
         * Each callback is recorded as "kind value", so two equal lists mean the same changes
         * arrived in the same order.
         */
        final List<String> said = new ArrayList<>();

        @Override
        public void onNightModeChanged(boolean active) {
            said.add("night " + active);
        }

        @Override
        public void onMicrophoneStatusChanged(boolean active) {
            said.add("microphone " + active);
        }

        @Override
        public void onDriveModeChange(boolean active) {
            said.add("drive " + active);
        }
    }

    /**
     * Pauses frames, sets the activity up fully, then returns the head unit held in a static;
     * tests call this before touching the head unit.
     */
    private HeadUnit start() {
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(MainActivity3.class).setup();
        return HostApplication.headUnit;
    }

    @Test
    public void startLinksTheHeadUnitAndItsChangesReachEveryListener() {
        List<Object> told = new ArrayList<>();
        // Registered before start so the test sees the callback fire when the connection comes up.
        app.registerServiceConnectedCallback(told::add);
        HeadUnit headUnit = start();
        assertEquals(singletonList(app.getPackageName()), headUnit.getStartedApplications());
        // The connected callback received the head unit itself as its argument.
        assertEquals(singletonList(headUnit), told);
        // Once connected, getContext answers at once, appending the app context after the head
        // unit.
        DrabeFenApplicationContext.getContext(told::add);
        assertEquals(Arrays.asList(headUnit, app), told);

        Heard map = new Heard();
        Heard player = new Heard();
        IDeviceStatusManager manager = app.registerDeviceStatusManager("map", map);
        // A second holder gets the very same manager object, not a new one.
        assertSame(manager, app.registerDeviceStatusManager("player", player));
        headUnit.setNightMode(true);
        headUnit.setDriveMode(true);
        // Only the two changes made appear, in the order they were made.
        assertEquals(Arrays.asList("night true", "drive true"), map.said);
        assertEquals(map.said, player.said);
    }

    /** Holders share one manager; the last one's unregister releases it and drops every listener of its kind. */
    @Test
    public void theLastHolderReleasesTheSharedManager() {
        HeadUnit headUnit = start();
        Heard map = new Heard();
        Heard player = new Heard();
        Heard radio = new Heard();
        app.registerDeviceStatusManager("map", map);
        app.registerDeviceStatusManager("player", player);
        // Two holders but one listener on the head unit: the shared manager registers there only
        // once.
        assertEquals(1, headUnit.getListenerCount());

        // Releasing one of two holders leaves the head unit's listener in place.
        app.unregisterDeviceStatusManager("map", map);
        assertEquals(1, headUnit.getListenerCount());
        // The last holder's unregister drops the head unit's listener to zero, even when it passes
        // a null listener.
        app.unregisterDeviceStatusManager("player", null);
        assertEquals(0, headUnit.getListenerCount());

        // Registering after the release links a new manager; map and player, dropped with the old
        // one, must hear nothing.
        app.registerDeviceStatusManager("radio", radio);
        headUnit.setMicrophone(true);
        assertEquals(emptyList(), map.said);
        assertEquals(emptyList(), player.said);
        assertEquals(singletonList("microphone true"), radio.said);
    }

    /** Each listener is called on its own: one that fails does not keep the change from the others. */
    @Test
    public void aFailingListenerDoesNotStopTheOthers() {
        HeadUnit headUnit = start();
        // Throws only on drive changes, which is the change sent below.
        Heard broken = new Heard() {
            @Override
            public void onDriveModeChange(boolean active) {
                throw new IllegalStateException("broken listener");
            }
        };
        Heard player = new Heard();
        app.registerDeviceStatusManager("map", broken);
        app.registerDeviceStatusManager("player", player);
        headUnit.setDriveMode(true);
        // player, registered after the broken listener, still gets the drive change.
        assertEquals(singletonList("drive true"), player.said);
    }

    /** After a disconnect, a ready callback waits for the next connection, and registering fetches again. */
    @Test
    public void afterReconnectRegisteringWorksAgain() {
        HeadUnit headUnit = start();
        Heard map = new Heard();
        Heard player = new Heard();
        app.registerDeviceStatusManager("map", map);
        app.disconnect();
        assertNull(app.getService());

        List<Object> ready = new ArrayList<>();
        DrabeFenApplicationContext.getContext(ready::add);
        // connect does not answer synchronously, so the ready callback has not run yet.
        app.connect();
        assertEquals(emptyList(), ready);
        // 100 ms of main-looper time lets the work queued by connect run and the ready callback
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(singletonList(app), ready);

        assertNotNull(app.registerDeviceStatusManager("player", player));
        headUnit.setNightMode(true);
        // map was registered before the disconnect, yet still hears the change, so its
        // registration survived the reconnect.
        assertEquals(singletonList("night true"), map.said);
        assertEquals(singletonList("night true"), player.said);
    }
}
