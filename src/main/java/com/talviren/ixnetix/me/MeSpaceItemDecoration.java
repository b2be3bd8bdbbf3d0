/*
 * Gives every RecyclerView item the same left, right and bottom offset. The top offset is never
 * set, so nothing adds space above the first row.
 */
package com.talviren.ixnetix.me;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MeSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public MeSpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = spacing;
        outRect.bottom = spacing;
        outRect.right = spacing;
    }


}
