/*
 * Exposes the view's x position as a fraction of its own width through a getter and setter pair,
 * so a slide can be expressed in widths, not pixels.
 */
package im.autobot.drabefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TransitionFrameLayout extends FrameLayout {
    public TransitionFrameLayout(Context context) {
        super(context);
    }

    public TransitionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionFrameLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TransitionFrameLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public float getXFraction() {
        return getWidth() > 0 ? (getX() / getWidth()) : 0;
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // Before layout the width is zero, so the view is parked far off-screen at -9999; with
        // width 400, a fraction of -1 gives x = -400.
        setX((width > 0) ? (xFraction * width) : -9999);
    }
}
