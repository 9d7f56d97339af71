/*
 * Scales a bitmap down by a whole-number factor, blurs the smaller copy through DialogUtils.blur,
 * and returns the blurred bitmap to Picasso, recycling the input and the scaled copy. The cache
 * key carries both the radius and the sampling, so two transformations that differ in either never
 * share a cached image.
 */
package im.autobot.drabefen.views;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import im.autobot.drabefen.utils.DialogUtils;

/**
 * Picasso transformation that blurs a cover; the picture is first scaled down by the sampling factor
 * (0 or 1: not scaled).
 */
public class BlurTransformation implements Transformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(int radius) {
        this(radius, 1);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        // Values below 1 become 1, so sampling -3 also means no scaling and the division in
        // transform never divides by zero.
        this.sampling = Math.max(1, sampling);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Integer division, floored at 1, keeps any side at least one pixel: a 3x200 source at
        // sampling 4 becomes 1x50.
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / sampling),
                Math.max(1, source.getHeight() / sampling), true);
        Bitmap blurred = DialogUtils.blur(scaled, radius);
        // At sampling 1 the scaled call can hand back the source itself, so the copy is recycled
        // only when it is a separate bitmap.
        if (scaled != source) {
            scaled.recycle();
        }
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "blur(" + radius + "," + sampling + ")";
    }
}
