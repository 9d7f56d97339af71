/*
 * Runs the G guide's step flow with three pictures, so tv_next reads complete at step three and
 * then closes.
 */
package im.autobot.cheche.camera;

import im.autobot.drabefen.R;

/**
 * The plain dash cam's setup guide.
 */
public class SetAutoBotCameraGuideActivity extends SetAutoBotGGuideActivity {
    @Override
    protected int[] stepPictures() {
        return new int[]{R.drawable.guide_camera_1, R.drawable.guide_camera_2, R.drawable.guide_camera_3};
    }
}
