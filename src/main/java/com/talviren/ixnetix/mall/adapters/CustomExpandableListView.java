/*
 * ExpandableListView that measures to the full height of its rows, so a scrolling parent scrolls
 * it whole.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context) {
        super(context);
    }

    public CustomExpandableListView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public CustomExpandableListView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        // 高度按内容完全展开，便于嵌套在滚动布局中
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 (536870911) fits the 30 size bits of a MeasureSpec, leaving the
        // top two for AT_MOST mode.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
