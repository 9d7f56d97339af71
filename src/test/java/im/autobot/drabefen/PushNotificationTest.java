/*
 * Drives the app's JPush handling under Robolectric by sending the opened-notification broadcast
 * with a JSON extra and reading which activity, if any, the app then started. The push helper is
 * the one path every case takes: it sends, lets the main looper run, then takes the next started
 * activity. The first test builds MainActivity3 and expects a browsable VIEW intent for the
 * address. The second test builds no activity and checks which extras and which action start
 * nothing.
 */
package im.autobot.drabefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import im.autobot.drabefen.activity.MainActivity3;

/** A push notification the user opens opens its web address. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    private final Application app = RuntimeEnvironment.getApplication();

    /** JPush's broadcast with these extras; returns what the app started. */
    private Intent push(String action, String extras) {
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extras));
        // Broadcast delivery and whatever the receiver posts run on the main looper, so 100 ms of
        // its clock are run before looking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getNextStartedActivity removes what it returns, so each call sees only starts not yet
        // taken, and null means nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensItsUrl() {
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(MainActivity3.class).setup();
        Intent web = push(OPENED, "{\"url\":\"https://example.org/news?id=7\"}");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.org/news?id=7", web.getDataString());
    }

    @Test
    public void onlyAnOpenedNotificationWithAWebAddressOpens() {
        // An upper-case scheme still counts as a web address and is passed on unchanged.
        assertEquals("HTTP://example.org/a", push(OPENED, "{\"url\":\"HTTP://example.org/a\"}").getDataString());
        assertNull(push(OPENED, "{\"url\":\"ftp://example.org/file\"}"));
        assertNull(push(OPENED, "{\"url\":\"example.org/a\"}"));
        assertNull(push(OPENED, "{\"title\":\"no address\"}"));
        assertNull(push(OPENED, "not json"));
        assertNull(push(OPENED, null));
        assertNull(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"url\":\"https://example.org/\"}"));
    }
}
