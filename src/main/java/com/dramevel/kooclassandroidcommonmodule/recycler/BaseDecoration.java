/*
 * Reserves size pixels below every row with getItemOffsets, then paints that gap in onDraw. The
 * dividers span the list's width inside its left and right padding.
 */
package com.dramevel.kooclassandroidcommonmodule.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider of one colour and height (px) under every row of a vertical list.
 */
public class BaseDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    public BaseDecoration(int color, int size) {
        this.paint.setColor(color);
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves only the bottom offset, so the last row also gets a divider below it.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each divider starts at the row's bottom edge, so it fills exactly the gap reserved
            // above.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
