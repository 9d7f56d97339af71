/*
 * Draws a horizontal traffic bar. setTrafficData stores route segments with a total length and
 * progress. onDraw then fills one coloured band per segment from the right edge leftwards,
 * stopping at the x mark set by total minus progress. Each segment's level picks its colour. If no
 * segments are set but level names are, the bar is split into equal bands and the part left of the
 * same mark is greyed.
 */
package im.autobot.drabefen.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.navi.model.AMapTrafficStatus;

import java.util.List;

public class TrafficView extends View {
    private Paint paint;

    private List<AMapTrafficStatus> statuses;
    private int total = 0;
    private int progress = 0;
    /**
     * Path.addRoundRect takes x,y pairs for top-left, top-right, bottom-right and bottom-left.
     * These four arrays therefore round only bottom corners by 20 px: both, bottom-left only,
     * bottom-right only, or none.
     */
    private float[] bottomRadii = {0, 0, 0, 0, 20, 20, 20, 20};
    private float[] leftRadii = {0, 0, 0, 0, 0, 0, 20, 20};
    private float[] rightRadii = {0, 0, 0, 0, 20, 20, 0, 0};
    private float[] squareRadii = {0, 0, 0, 0, 0, 0, 0, 0};

    private List<String> levelNames;
    public TrafficView(Context context) {
        super(context);
        initPaint(null, 0);
    }

    public TrafficView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs, 0);
    }

    public TrafficView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(attrs, defStyle);
    }

    private void initPaint(AttributeSet attrs, int defStyle) {
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.RED);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if (statuses != null && statuses.size() > 0) {
            // Pixels per unit of route length; a width of 500 over a total of 1000 gives 0.5.
            float unit = (float) w * 1.f / ((float) total * 1.0f);
            // drawn width in pixels and summed segment length of the statuses already handled
            float length = 0;
            float statusLength = 0;
            // Walks from the last segment to the first. Every band starts at the same left mark
            // and ends at the right edge minus the pixels already used, so each draw covers part
            // of the previous one and leaves only its own length visible.
            for (int i = statuses.size() - 1; i >= 0; i--) {
                AMapTrafficStatus status = statuses.get(i);
                float dist = Math.round(status.getLength() * unit * 1.0f) * 1.0f;

                paint.setColor(getColorForLevel(statuses.get(i).getStatus()));

                if (i == (statuses.size() - 1)) {
                    Path path = new Path();


                    path.addRoundRect(new RectF((total - progress) * unit, 0, w - length, h ), rightRadii, Path.Direction.CW);
                    canvas.drawPath(path, paint);

                } else {
                    // Stops once the segments already drawn sum to more than progress. Example:
                    // total 1000, progress 600, width 500 and lengths 300, 400, 300 give bands at
                    // 200–500 px and 200–350 px. The first segment is then skipped because 700
                    // exceeds 600.
                    if ((total - progress) > (total - statusLength)) {
                        return;
                    }
                    canvas.drawRect((total - progress) * unit, 0, w - length, h , paint);
                }
                length += dist;
                statusLength += (float) status.getLength();
            }
        } else if (levelNames != null && levelNames.size() > 0) {
            float currentW = w * 1.0f;
            float unit = (currentW / (levelNames.size() * 1.0f));

            // With width 400, total 100 and progress 25, the grey cover spans 0 to 300 px; nothing
            // is greyed when progress equals total.
            float tail = (currentW - (currentW) / (float) total * 1.0f * progress * 1.0f);
            for (int i = 0; i < levelNames.size(); i++) {

                paint.setColor(getColorForLevel(getLevelFromName(levelNames.get(i))));
                // The last-band test comes first, so a single name gets bottom-right rounding, not
                // bottom-left.
                if (i == (levelNames.size() - 1)) {
                    Path path = new Path();
                    path.addRoundRect(new RectF(unit * i, 0, currentW, h), rightRadii, Path.Direction.CW);
                    canvas.drawPath(path, paint);
                } else if (i == 0) {
                    Path path = new Path();
                    path.addRoundRect(new RectF(unit * i, 0, unit * (i + 1), h), leftRadii, Path.Direction.CW);
                    canvas.drawPath(path, paint);
                } else {
                    canvas.drawRect(unit * i, 0, unit * (i + 1), h, paint);
                }
            }

            if (total != progress) {
                paint.setColor(Color.GRAY);
                canvas.drawRect(0, 0, tail, h, paint);
            }
        }
    }

    /**
     * Levels outside 0 to 4 fall back to the same blue as level 0.
     */
    private int getColorForLevel(int level) {
        switch (level) {
            case 0:
                return Color.BLUE;
            case 1:
                return Color.GREEN;
            case 2:
                return Color.YELLOW;
            case 3:
                return Color.RED;
            case 4:
                return (Color.parseColor("#FF780002"));
            default:
                return Color.BLUE;
        }
    }

    private int getLevelFromName(String statusName) {
        // Matching ignores case; any other name maps to level 1, and a null name throws
        // NullPointerException.
        if (statusName.equalsIgnoreCase("heavy")) {
            return 3;
        } else if (statusName.equalsIgnoreCase("moderate")) {
            return 2;
        } else {
            return 1;
        }
    }

    public void setTrafficData(List<AMapTrafficStatus> statuses, int total, int progress) {
        // The list is kept by reference, so later changes to it show at the next draw.
        this.statuses = statuses;
        this.total = total;
        this.progress = progress;
        invalidate();
    }
}
