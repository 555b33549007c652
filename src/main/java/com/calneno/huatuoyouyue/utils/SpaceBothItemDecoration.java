/*
 * Insets every item by the same number of pixels on all four sides, so neighbouring items end up
 * two spaces apart.
 */
package com.calneno.huatuoyouyue.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 每个条目四周留出相同的间距
 */
public class SpaceBothItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceBothItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
