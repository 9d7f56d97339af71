/*
 * Scrolls its text horizontally by posting itself as a Runnable every 10 ms. setText clears the
 * stored text width and restarts the loop, and the next onDraw measures the width that run uses to
 * wrap around.
 */
package im.autobot.drabefen.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextScorllView extends TextView implements Runnable
{
    private int textWidth;
    private boolean paused = false;
    private int scrollOffset;
    private boolean widthMeasured = false;

    public TextScorllView(Context context)
    {
        super(context);
    }

    public TextScorllView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TextScorllView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!widthMeasured)
        {
            measureTextWidth();
            widthMeasured = true;
        }
    }

    private void measureTextWidth()
    {
        textWidth = (int) getPaint().measureText(getText().toString());
    }

    @Override
    public void run()
    {
        // Each step lowers scrollX by one pixel, which shifts the text right.
        scrollOffset--;
        scrollTo(scrollOffset, 0);
        if (paused)
            return;
        // Past the right edge it jumps to scrollX = textWidth, just off the left edge. With width
        // 300 and textWidth 500, one cycle takes 800 steps.
        if (getScrollX() <= -getWidth())
        {
            scrollTo(textWidth, 0);
            scrollOffset = textWidth;
        }
        postDelayed(this, 10);
    }

    public void startScroll()
    {
        paused = false;
        // Removing pending posts first keeps a single loop, so repeated setText calls do not speed
        // up the scroll.
        removeCallbacks(this);
        post(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);
        widthMeasured = false;
        startScroll();
    }

    @Override
    public void destroyDrawingCache()
    {
        super.destroyDrawingCache();
    }

}
