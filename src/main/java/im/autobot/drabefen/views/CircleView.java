/*
 * Strokes an arc that starts at twelve o'clock and sweeps clockwise through the stored angle.
 * setAngle repaints at once, so animating the angle animates the ring. The stroke width scales
 * with the view's shorter side, and the oval is inset so the stroke stays inside the view.
 */
package im.autobot.drabefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn from the top, clockwise, as far as its angle (0 to 360 degrees).
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * This is the sweep in degrees, passed straight to drawArc with no clamping.
     */
    private float angle;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x42, 0xa5, 0xf5));
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twentieth of the shorter side, so a 200x200 view gets a 10 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        paint.setStrokeWidth(stroke);
        // The stroke straddles the oval's edge, so the oval is inset by the stroke width; in the
        // 200x200 example it spans 10 to 190.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // drawArc measures 0 degrees from three o'clock with positive sweep clockwise, so -90
        // starts the ring at the top.
        canvas.drawArc(bounds, -90, angle, false, paint);
    }
}
