/*
 * Runs the G guide's step flow with the C model's four pictures, so tv_next closes the guide after
 * step four.
 */
package im.autobot.cheche.camera;

import im.autobot.drabefen.R;

/**
 * The C model's setup guide.
 */
public class SetAutoBotCGuideActivity extends SetAutoBotGGuideActivity {
    @Override
    protected int[] stepPictures() {
        return new int[]{R.drawable.guide_c_1, R.drawable.guide_c_2, R.drawable.guide_c_3, R.drawable.guide_c_4};
    }
}
