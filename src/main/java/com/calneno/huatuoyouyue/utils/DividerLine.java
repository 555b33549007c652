/*
 * Draws a line utils_divider_line_size pixels high under each item. getItemOffsets reserves that
 * height below every item. onDraw paints a rectangle of that height at each visible child's bottom
 * edge, across the list's inner width, in the utils_divider_line color.
 */
package com.calneno.huatuoyouyue.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calneno.huatuoyouyue.R;

/**
 * RecyclerView 分割线
 */
public class DividerLine extends RecyclerView.ItemDecoration {

    /**
     * VERTICAL: a vertical list, one line under each item
     */
    public enum LineDrawMode {
        VERTICAL
    }

    private Paint paint;
    private int size;

    public DividerLine(Context context, LineDrawMode mode) {
        this.size = context.getResources().getDimensionPixelSize(R.dimen.utils_divider_line_size);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.utils_divider_line));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom gets an offset, so the last item also gets a line below it.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Left and right follow the list's padding, so the line spans the content width and stays
        // out of the padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The top is the child's bottom plus its bottom margin; the rectangle is size pixels
            // tall, the height reserved in getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
