/*
 * Steps through the guide chooser for both models. The S model's guide starts a fresh activity per
 * step, carrying a "step" extra. Five Next presses see steps 2, 4, 5, 6 and 7, so step 3 is passed
 * over. The G model's guide advances in place until its button reads complete, and a last press
 * finishes it.
 */
package im.autobot.cheche.camera;

import static im.autobot.cheche.camera.DashCamUser.home;
import static im.autobot.cheche.camera.DashCamUser.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.autobot.drabefen.R;

/** Choose the model and step through its guide. */
@RunWith(RobolectricTestRunner.class)
public class DashCamGuideTest {
    @Test
    public void eachModelOpensItsGuideWhichStepsToTheEnd() throws Exception {
        CameraIndexActivity home = home();
        home.findViewById(R.id.tv_guide).performClick();
        ChooseSetAutoBotActivity choose = next(home, ChooseSetAutoBotActivity.class);

        choose.findViewById(R.id.bg_camera_s_select).performClick();
        SetAutoBotSGuideActivity step = next(choose, SetAutoBotSGuideActivity.class);
        // i is bumped at 3, so it takes 2, 3, 5, 6, 7 and the expected steps are 2, 4, 5, 6, 7.
        for (int i = 2; i <= 7; i++) {
            step.findViewById(R.id.tv_next).performClick();
            step = next(step, SetAutoBotSGuideActivity.class);
            assertEquals(i == 3 ? 4 : i, step.getIntent().getIntExtra("step", 0));
            if (i == 3) {
                i++;
            }
        }
        // Drawables are compared by the resource id they were made from, since the instances
        // differ; step 7 shows guide_s_5.
        assertEquals(shadowOf(step.getResources().getDrawable(R.drawable.guide_s_5, null)).getCreatedFromResId(),
                shadowOf(step.findViewById(R.id.root).getBackground()).getCreatedFromResId());
        // without an ADAS camera the calibration waits for one
        step.findViewById(R.id.tv_next_camera).performClick();
        // With no ADAS camera joined the activity is still open after the press.
        assertTrue(!step.isFinishing());

        choose.findViewById(R.id.bg_camera_g_select).performClick();
        SetAutoBotGGuideActivity guide = next(choose, SetAutoBotGGuideActivity.class);
        TextView button = guide.findViewById(R.id.tv_next);
        // Five presses while the button reads next; it then reads complete.
        for (int i = 1; i < 6; i++) {
            assertEquals(guide.getString(R.string.next), button.getText().toString());
            button.performClick();
        }
        assertEquals(guide.getString(R.string.complete), button.getText().toString());
        button.performClick();
        assertTrue(guide.isFinishing());
    }
}
