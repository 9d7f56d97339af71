/*
 * Draws a translucent filled bubble from four cubic Bézier curves joining anchor points on a
 * circle. The right anchor is pushed outward to form a short point, and an optional bitmap is
 * drawn centred on it. Anchors and handles are computed once at construction, relative to the
 * origin, from radius, kappa and tailLength. onSizeChanged records the size, and onDraw moves the
 * origin 120 px from the left and halfway down before tracing the outline.
 */
package im.autobot.drabefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class VoiceSearchLoadingView extends View {
    private Paint paint;

    private int viewWidth;
    private int viewHeight;

    private Bitmap image;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Stays 100 unless computeRadius finds a positive bitmap width; it then becomes half that
     * width.
     */
    private int radius = 100;
    /**
     * Each handle sits radius times kappa from its anchor along the tangent, which keeps each
     * quarter close to a circular arc; with radius 100 that is about 55 px.
     */
    private float kappa = 0.55191505f;
    /**
     * Moves the right anchor and its two handles past the circle, so the right side reaches 115 px
     * with the default radius.
     */
    private float tailLength = 15f;

    private Point bottomPoint;
    private Point bottomLeftHandle;
    private Point bottomRightHandle;

    private Point leftPoint;
    private Point leftLowerHandle;
    private Point leftUpperHandle;

    private Point topPoint;
    private Point topLeftHandle;
    private Point topRightHandle;

    private Point rightPoint;
    private Point rightUpperHandle;
    private Point rightLowerHandle;

    private Path outline;

    public VoiceSearchLoadingView(Context context) {
        this(context, null, 0);
        initPaint();
        computeRadius();
        initPoints();
    }

    public VoiceSearchLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
        computeRadius();
        initPoints();
    }

    public VoiceSearchLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        computeRadius();
        initPoints();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(10);
        paint.setColor(Color.argb(127,252,116,116));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Mutable coordinate pair in the shape's local space, where positive y points down the screen.
     */
    public class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private void initPoints() {
        // Every point depends on radius, which is why each constructor runs computeRadius before
        // this.
        bottomPoint = new Point(0, radius);
        bottomLeftHandle = new Point(-radius * kappa, radius);
        bottomRightHandle = new Point(radius * kappa, radius);

        leftPoint = new Point(-radius, 0);
        leftLowerHandle = new Point(-radius, radius * kappa);
        leftUpperHandle = new Point(-radius, -radius * kappa);

        topPoint = new Point(0, -radius);
        topLeftHandle = new Point(-radius * kappa, -radius);
        topRightHandle = new Point(radius * kappa, -radius);

        rightPoint = new Point(radius + tailLength, 0);
        rightUpperHandle = new Point(radius + tailLength, -radius * kappa);
        rightLowerHandle = new Point(radius + tailLength, radius * kappa);
    }

    private void computeRadius() {
        if (bitmapWidth > 0) {
            radius = bitmapWidth / 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("bitmap","width="+bitmapWidth+"height="+bitmapHeight);
        super.onDraw(canvas);
        // A 300 px tall view puts the centre at (120, 150), so with the default radius the shape
        // spans 20 to 235 px across and 50 to 250 px down.
        canvas.translate(120,viewHeight/2);
        outline = new Path();
        // Traced bottom, right, top, left and back to bottom; each curve uses the handle leaving
        // one anchor and the handle arriving at the next.
        outline.moveTo(bottomPoint.x, bottomPoint.y);
        outline.cubicTo(bottomRightHandle.x, bottomRightHandle.y, rightLowerHandle.x, rightLowerHandle.y, rightPoint.x, rightPoint.y);
        outline.cubicTo(rightUpperHandle.x, rightUpperHandle.y, topRightHandle.x, topRightHandle.y, topPoint.x, topPoint.y);
        outline.cubicTo(topLeftHandle.x, topLeftHandle.y, leftUpperHandle.x, leftUpperHandle.y, leftPoint.x, leftPoint.y);
        outline.cubicTo(leftLowerHandle.x, leftLowerHandle.y, bottomLeftHandle.x, bottomLeftHandle.y, bottomPoint.x, bottomPoint.y);
        outline.close();

        canvas.save();
        canvas.drawPath(outline, paint);
        canvas.restore();

        if(image!=null){
            canvas.save();
            Log.e("bitmap","bwidth="+-bitmapWidth/2+"bheight="+(-bitmapHeight)/2);
            // Half the bitmap size is subtracted so the image centre lands on the shape's centre;
            // integer division drops half a pixel for odd sizes.
            canvas.drawBitmap(image,-bitmapWidth/2,-bitmapHeight/2,new Paint(Paint.ANTI_ALIAS_FLAG));
            canvas.restore();
        }
    }
}
