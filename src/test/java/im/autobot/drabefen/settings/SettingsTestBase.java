package im.autobot.drabefen.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.host.NaviHost;
import im.autobot.drabefen.host.SettingsHost;
import im.autobot.drabefen.utils.SpeechUtil;

/** Starts the app with the settings part's servers, past the splash, and taps its way like a user. */
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class SettingsTestBase {
    protected MainActivity3 activity;
    protected ActivityController<MainActivity3> controller;

    @Before
    public void startApp() throws Exception {
        NaviHost.setUp();
        SettingsHost.start(RuntimeEnvironment.getApplication());
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity3.class).setup();
        activity = controller.get();
        idle(3100);
    }

    @After
    public void stopServers() {
        SettingsHost.stop();
        // the synthesizer outlives the test: a guidance cut off here must not seem to go on speaking
        SpeechUtil.stop();
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the servers and SMS service answer: real time passes until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the settings list from the menu and taps its row. */
    protected void openSetting(int row) {
        tap(R.id.menu_settings);
        tapRow(R.id.listView_setting, row);
    }

    /** Lays the window out, so that lists have their rows. */
    protected void layOut() {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 800, 480);
    }

    protected void tapRow(int listId, int row) {
        ListView list = (ListView) find(listId);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        idle(100);
    }

    /** The topmost view with that id, as the user sees it. */
    protected View find(int id) {
        View found = topmost(activity.getWindow().getDecorView(), id);
        return found != null ? found : activity.findViewById(id);
    }

    private static View topmost(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = topmost(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.getId() == id ? view : null;
    }

    protected void tap(int id) {
        find(id).performClick();
        idle(100);
    }

    protected void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
