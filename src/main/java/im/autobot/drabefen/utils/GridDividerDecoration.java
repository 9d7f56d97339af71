/*
 * Decorates a RecyclerView by reserving a gap to the right of and below each cell. In colour mode
 * it also fills that gap with a line. The first constructor gives gaps only. The second turns size
 * into one gap, chosen by orientation, and sets a paint that onDraw uses after every child.
 */
package im.autobot.drabefen.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the cells of a grid: either plain gaps (horizontal and vertical, in px), or lines of one
 * colour after each cell, vertical (orientation 0) or horizontal (orientation 1).
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;
    private final Paint paint;
    private final int orientation;

    public GridDividerDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.paint = null;
        // -1 marks the gap-only mode; onDraw returns at once there because paint is null.
        this.orientation = -1;
    }

    public GridDividerDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        // Only one side gets the size: with orientation 0 and size 2, each cell reserves 2 px to
        // its right and none below.
        this.horizontalSpace = orientation == 0 ? size : 0;
        this.verticalSpace = orientation == 1 ? size : 0;
        this.paint = new Paint();
        this.paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every cell gets the same right and bottom offsets, including the last cell in a row or
        // column.
        outRect.set(0, 0, horizontalSpace, verticalSpace);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // Drawn inside the gap that getItemOffsets reserved, to the right of the child and
                // across its full height.
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + horizontalSpace, child.getBottom(), paint);
            } else {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + verticalSpace, paint);
            }
        }
    }
}
