/*
 * A RelativeLayout whose children may use percentage sizes and margins. The nested LayoutParams
 * parse the percent attributes, and the shared PercentLayoutHelper turns them into pixels from the
 * incoming specs before each measure. It then remeasures once if a wrap_content child came out too
 * small. onLayout hands the original params back so the next pass starts fresh. Unlike the linear
 * and radio variants, no ScrollView height substitution is done here.
 */
package com.talviren.ixnetix.publish.persent;

import android.content.Context;
import android.support.percent.PercentLayoutHelper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A {@link RelativeLayout} which supports percentage based dimensions and margins.
 */
public class PercentRelativeLayout extends RelativeLayout {

    private PercentLayoutHelper layoutHelper = new PercentLayoutHelper(this);

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Ensures inflated children carry percent info the helper can find.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
       // Undoes the helper's changes to child params after layout.
       layoutHelper.restoreOriginalParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the parent's spec sizes directly as the base for every percentage.
        layoutHelper.adjustChildren(widthMeasureSpec,heightMeasureSpec );

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            // A second measure after the helper reset a too-small wrap_content child.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
     }

    protected PercentRelativeLayout() {
        super(null);
    }

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Per-child layout information associated with PercentRelativeLayout.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo layoutInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            layoutInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return layoutInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // Missing layout_width or layout_height default to 0 instead of failing.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }

}
