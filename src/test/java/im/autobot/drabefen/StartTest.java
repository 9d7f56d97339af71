/*
 * Checks MainActivity3's start-up under Robolectric. At first the splash fragment and its image
 * show while the main content is invisible. After the main looper runs 3.1 s of its clock, the
 * splash fragment is gone, its container is GONE, and the main content with its map container
 * shows. The second test stops the activity during the splash and lets the delay run out while it
 * is stopped, then expects the same end state once the activity comes back.
 */
package im.autobot.drabefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.autobot.drabefen.activity.MainActivity3;

/** The splash shows first, and after its delay the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashThenMainScreen() {
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class).create().start().resume().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SplashFragment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_screen_image).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_content).getVisibility());

        // Runs every main-looper task due within 3.1 s, so the splash's delayed switch must be
        // scheduled within that span for the checks below to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SplashFragment"));
        assertEquals(View.GONE, activity.findViewById(R.id.splash_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content).getVisibility());
        assertNotNull(activity.findViewById(R.id.fl_amap_container));
        assertNotNull(activity.findViewById(R.id.pop));
    }

    @Test
    public void leftDuringTheSplashThenMainScreenOnReturn() {
        ActivityController<MainActivity3> controller = Robolectric.buildActivity(MainActivity3.class).create().start().resume();
        MainActivity3 activity = controller.get();
        // State is saved before stop, as on a real leave; from then on AndroidX refuses a plain
        // fragment commit, which is what this case adds over the first test.
        controller.pause().saveInstanceState(new Bundle()).stop();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        controller.restart().start().resume();
        // Runs the tasks that restart and resume posted, so the checks see their effect.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SplashFragment"));
        assertEquals(View.GONE, activity.findViewById(R.id.splash_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content).getVisibility());
    }
}
