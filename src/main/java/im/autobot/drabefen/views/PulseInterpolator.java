package im.autobot.drabefen.views;

import android.animation.TimeInterpolator;

/**
 * 自定义的插值器
 *
 */
public class PulseInterpolator implements  TimeInterpolator{

    @Override
    public float getInterpolation(float input) {
        // x spans 0 to 6: output rises from 0 to 1 by x 2, then the squared wave falls, so input
        // 2/3 gives 0.25.
        float x = input * 6;
        float xStart = 0;

        // first third: a single sine rise and fall
        if (x >= xStart) {
            float range = 6;
            if (x < (1 - 0.6666666f) * range) {
                float period = range * 0.33333334f;
                return (float) (Math.sin(3.1416f / period * (x - period / 2.0f - xStart)) * 0.5 + 0.5);
            }
        }

        // remaining two thirds: a squared, stretched sine wave
        float range = 6;
        // Input 1 (x 6) and anything outside 0 to 1 return 0.
        return x >= (1 - 0.6666666f) * range && x < 6
                ? (float) Math.pow(Math.sin(3.1416f / (0.6666666f * range) * (x - 2.6666667f * range / 2.0f - xStart)) * 0.5
                + 0.5, 2.0) : 0;
    }
}
