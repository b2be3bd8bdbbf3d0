/*
 * Gives every RecyclerView item the same gap on its left, right and bottom, leaving the top offset
 * untouched.
 */
package com.talviren.ixnetix.mall;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView间隔
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels, applied unchanged to each of the three sides.
     */
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = spacing;
        outRect.bottom = spacing;
        outRect.right = spacing;

    }

}
