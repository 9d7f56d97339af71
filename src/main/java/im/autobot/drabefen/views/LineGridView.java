/*
 * Lets GridView draw its cells, then draws gray lines over them. Each cell gets a line down its
 * right edge unless it ends a row, and a line along its bottom only when another cell sits
 * directly below it. No line is drawn along the grid's outer border.
 */
package im.autobot.drabefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid with thin lines between its cells (the dial pad).
 */
public class LineGridView extends GridView {
    private final Paint paint = new Paint();

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so that the lines lie on top of the cells.
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // With 3 columns, cells 2, 5 and 8 (counted from 0) end their rows and get no
            // right-hand line.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
            }
            // With 10 cells in 3 columns, cell 6 gets a bottom line because cell 9 lies below it,
            // but cells 7 and 8 do not.
            if (i + columns < getChildCount()) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
            }
        }
    }
}
