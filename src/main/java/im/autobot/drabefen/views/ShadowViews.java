/*
 * Draws a rounded panel with a blurred outer shadow behind the layout's child views.
 * initAttributes reads the colours and the gradient switch. onMeasure records the size and
 * rebuilds the diagonal gradient from it. onDraw paints the blurred shadow first and then the
 * filled panel over it, insetting both by the same dimension resource so they stay aligned. The
 * two colour setters rebuild the gradient and request a redraw.
 */
package im.autobot.drabefen.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import im.autobot.drabefen.R;

public class ShadowViews extends RelativeLayout {


    private Paint shadowPaint;
    private Paint fillPaint;

    private LinearGradient gradient;
    private int startColor = Color.RED;
    private int endColor = Color.BLUE;
    private boolean useGradient = false;

    //阴影颜色
    private int shadowColor = Color.BLUE;

    private int viewWidth;
    private int viewHeight;
    private BlurMaskFilter mBlurMaskFilter;

    public ShadowViews(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ShadowViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ShadowViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {

        // Index 0 sets the gradient switch, 1 the start colour, 2 the shadow colour and 3 the end
        // colour; each falls back to the field's initial value.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowViews, defStyle, 0);
        startColor = a.getColor(1, startColor);
        endColor = a.getColor(3, endColor);
        useGradient = a.getBoolean(0, useGradient);
        shadowColor = a.getColor(2, shadowColor);

        // Layouts skip onDraw by default; without this neither the shadow nor the panel appears.
        setWillNotDraw(false);
        shadowPaint = new Paint();
        fillPaint = new Paint();

        int offset = (int) getResources().getDimension(R.dimen.music_pb_marginBottom);
        // OUTER blur paints only outside the shadow rectangle. With an offset of 10 px, that
        // rectangle is inset 13 px and blurs 7 px outward, so a halo shows beyond the panel's 10
        // px inset.
        mBlurMaskFilter = new BlurMaskFilter(offset - 3, BlurMaskFilter.Blur.OUTER);
        if (useGradient) {
            // Both sizes are still zero here, so this gradient has no extent until onMeasure
            // rebuilds it. With the switch off the shader stays null and the panel gets a flat
            // colour in onDraw.
            gradient = new LinearGradient(0, viewHeight, viewWidth, 0, startColor, endColor, Shader.TileMode.CLAMP);
        }
        fillPaint.setShader(gradient);

        a.recycle();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Blur mask filters are not drawn under hardware acceleration, so a software layer is set
        // before painting.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        shadowPaint.setColor(shadowColor);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setMaskFilter(mBlurMaskFilter);

        // 外层阴影;
        int offset = (int) getResources().getDimension(R.dimen.music_pb_marginBottom);
        canvas.drawRoundRect(new RectF(offset + 3, offset + 3, viewWidth - offset - 3, viewHeight - offset - 3),
                0, 0, shadowPaint);

        if (useGradient) {
            fillPaint.setShader(gradient);
        } else {
            fillPaint.setColor(Color.parseColor("#c7234b88"));
        }
        // The panel drawn next reaches 2 px lower than its inset and has 20 px corners, while the
        // shadow rectangle above has square corners.
        fillPaint.setAntiAlias(true);
        // 内层后景
        canvas.drawRoundRect(new RectF(offset, offset, viewWidth - offset, viewHeight - offset + 2),
                20, 20, fillPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The spec size is stored as is, so under an AT_MOST spec this is the parent's limit, not
        // the final measured size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The gradient runs from the bottom-left corner (start colour) to the top-right corner
        // (end colour) of the current size.
        if (useGradient)
            gradient = new LinearGradient(0, viewHeight, viewWidth, 0, startColor, endColor, Shader.TileMode.CLAMP);
    }

    /**
     * 设置控件背景的渐变色
     */
    public void setBackGroundColor(int color) {
        startColor = color;
        // With the gradient off, only the stored colour changes and the shader is cleared, so the
        // flat panel colour stays the same.
        if (useGradient)
            gradient = new LinearGradient(0, viewHeight, viewWidth, 0, startColor, endColor, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
        invalidate();
    }

    /**
     * 设置第二个渐变的颜色
     */
    public void setSecondBackGroundColor(int color) {
        endColor = color;
        if (useGradient)
            gradient = new LinearGradient(0, viewHeight, viewWidth, 0, startColor, endColor, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
        invalidate();
    }

    public void setShadowColor(int color) {
        // Only stored here; the shadow paint picks it up at the next onDraw.
        shadowColor = color;
    }
}
