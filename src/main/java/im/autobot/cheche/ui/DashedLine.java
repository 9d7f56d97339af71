/*
 * A view that draws a horizontal dashed line along its top edge. The color is read from the first
 * attribute of the dashedline styleable and defaults to white. The line is stroked 4 px wide in
 * alternating 8 px dashes and gaps.
 */
package im.autobot.cheche.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import im.autobot.drabefen.R;

public class DashedLine extends View {

  private Paint mPaint = null;

  private Path mPath = null;

  private PathEffect mPathEffect = null;

  public DashedLine(Context context) {
    this(context, null);
  }

  public DashedLine(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.dashedline);

    // Index 0 of the dashedline styleable is read as the line color.
    int color = typedArray.getColor(0, 0xFFFFFFFF);

    typedArray.recycle();

    mPaint = new Paint();

    mPath = new Path();

    mPaint.setStyle(Paint.Style.STROKE);

    mPaint.setColor(color);

    mPaint.setAntiAlias(true);

    mPaint.setStrokeWidth(4F);

    float intervals[] = new float[] {
        8.0f, 8.0f, 8.0f, 8.0f
    };
    // The phase of 1 shifts the start of the pattern by 1 px.
    mPathEffect = new DashPathEffect(intervals, 1F);
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The stroke is centered on y 0, so its upper 2 px fall outside the view and only the lower
    // half shows.
    mPath.moveTo(0F, 0F);

    mPath.lineTo(getMeasuredWidth(), 0F);

    mPaint.setPathEffect(mPathEffect);

    canvas.drawPath(mPath, mPaint);

  }
}
