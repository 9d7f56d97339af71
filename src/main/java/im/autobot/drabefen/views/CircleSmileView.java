/*
 * Paints the largest circle that fits centred in the view. It is a lighter blue normally and a
 * darker blue while the view is in the pressed state. Each drawable state change repaints the
 * view, so the colour follows the finger.
 */
package im.autobot.drabefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round voice button that every panel shows: a filled circle, darker while pressed.
 */
public class CircleSmileView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleSmileView(Context context) {
        this(context, null);
    }

    public CircleSmileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A view that is not clickable does not take the pressed state from touches, so the darker
        // colour would never show.
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isPressed() ? Color.rgb(0x0d, 0x47, 0xa1) : Color.rgb(0x42, 0xa5, 0xf5));
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed changes arrive here, and invalidating makes onDraw run again and pick the
        // matching colour.
        invalidate();
    }
}
