/*
 * Draws one vertical rounded bar with a three-colour vertical gradient and a drop shadow. The
 * constructor reads the bar width from a styled attribute, and onMeasure fixes the view width at
 * 32 dp. onDraw rebuilds the rectangle and shader from the current size on every pass.
 */
package im.autobot.drabefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import im.autobot.drabefen.R;
import im.autobot.drabefen.utils.DensityUtils;

public class VoiceViewWave extends View {

    private Paint wavePaint;
    private Shader waveShader;
    /**
     * Field initialisers run after the superclass constructor, so getContext() already has a
     * context here.
     */
    private int defaultWidth = DensityUtils.dp2px(getContext(), 25f);

    /**
     * 声音波形所在的矩形
     */
    private RectF waveRect = new RectF();

    private float strokeWidth;

    public VoiceViewWave(Context context) {
        this(context, null);
    }

    public VoiceViewWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VoiceViewWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        wavePaint = new Paint();
        wavePaint.setStyle(Paint.Style.FILL);
        // strokeWidth is still 0 at this point, but the paint fills, so stroke width plays no part
        // in the bar.
        wavePaint.setStrokeWidth(strokeWidth);
        wavePaint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.VoiceView);
        strokeWidth = a.getDimension(1, defaultWidth);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is replaced; the height from the default measure is kept.
        setMeasuredDimension(DensityUtils.dp2px(getContext(), 32f), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shadow layers on shapes are not drawn under hardware acceleration on older Android
        // versions, so a software layer is used.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        int waveCenterX = getWidth()/2;
        int waveCenterY = getHeight()/2;

        waveRect.left = waveCenterX - strokeWidth / 2f;
        // The bar is inset 10 px top and bottom, so a 200 px tall view gives top 10 and bottom
        // 190. A 50 px wide bar in a 64 px view spans x 7 to 57.
        waveRect.top = waveCenterY - getHeight() / 2 + 10;
        waveRect.right = waveCenterX + strokeWidth / 2f;
        waveRect.bottom = waveCenterY + getHeight() / 2 - 10;

        waveShader = new LinearGradient(waveCenterX, waveCenterY - getHeight() / 2,
                waveCenterX, waveCenterY + getHeight() / 2, new int[]{0xF200A2FF, 0xF2006CFF, 0xF26852E3}, null, Shader.TileMode.CLAMP);

        wavePaint.setShader(waveShader);

        wavePaint.setShadowLayer(10, 5f, 5f, 0xA80013E0);

        // Radii larger than the bar are scaled down to fit, so both ends become half circles as
        // wide as the bar.
        canvas.drawRoundRect(waveRect, 100, 100, wavePaint);
    }
}
