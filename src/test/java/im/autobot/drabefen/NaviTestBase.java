package im.autobot.drabefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.host.NaviHost;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

/** Starts the app as the host does, the car in Futian, and lets the splash go. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class NaviTestBase {
    protected MainActivity3 activity;

    @Before
    public void start() throws Exception {
        NaviHost.setUp();
        ShadowChoreographer.setPaused(true);
        prepare();
        activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        idle(3500);
    }

    /** Settings the user made before this start. */
    protected void prepare() {
    }

    protected void setting(String key, String value) {
        SharedPreferenceUtil.putString(org.robolectric.RuntimeEnvironment.getApplication(), key, value);
    }

    /** Lets time pass in steps, so what each step posts runs in its turn. */
    protected void idle(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets time pass until the condition holds (the web services answer on their own threads). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void tapItem(int listId, int position) {
        AdapterView<?> list = view(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(200);
    }

    protected AMap map() {
        return ((MapView) view(R.id.amap_mapview)).getMap();
    }
}
