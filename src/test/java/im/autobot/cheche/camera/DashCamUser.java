package im.autobot.cheche.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.host.DashCamPhoneHost;

/** What the dash cam tests do as the user: start the app, open the dash cam, follow the screens it opens. */
class DashCamUser {
    static ActivityController<? extends Activity> last;

    /** Starts the app on a phone with its own clips and photos and opens the dash cam's home screen. */
    static CameraIndexActivity home() throws IOException {
        ShadowChoreographer.setPaused(true);
        DashCamPhoneHost.start();
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        idle(3100);
        main.findViewById(R.id.menu_camera).performClick();
        return next(main, CameraIndexActivity.class);
    }

    /** The activity that from started last, now on screen. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        idle(100);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        last = Robolectric.buildActivity(cls, intent).setup();
        return cls.cast(last.get());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the devices and the app's threads work until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        int i = 0;
        do {
            Thread.sleep(25);
            idle(50);
        } while (i++ < 400 && !done.getAsBoolean());
        assertTrue(done.getAsBoolean());
    }
}
