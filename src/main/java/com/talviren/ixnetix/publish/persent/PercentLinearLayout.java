/*
 * Arranges children like a LinearLayout but lets each child set its size and margins as
 * percentages. A PercentLayoutHelper applies these through the nested LayoutParams, which carry
 * each child's parsed percent info. Every measure pass has the helper rewrite the child params to
 * pixels, then measures. If the helper reports a child came out too small, it measures once more.
 * After layout the helper restores the original params, so each measure starts again from the XML
 * values.
 */
package com.talviren.ixnetix.publish.persent;

import android.app.Activity;
import android.content.Context;
import android.support.percent.PercentLayoutHelper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A {@link LinearLayout} which supports percentage based dimensions and margins.
 */
public class PercentLinearLayout extends LinearLayout {

    /**
     * One helper per layout. It keeps the children's original params from adjustChildren in
     * onMeasure until restoreOriginalParams in onLayout.
     */
    private final PercentLayoutHelper layoutHelper = new PercentLayoutHelper(this);

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取屏幕的高度
     */
    private int getScreenHeight() {
       // Returns the default display's full height in pixels, used as the percentage base when the
       // context is not an Activity.
       WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning the nested LayoutParams lets the helper find percent info on every child
        // inflated from XML.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
       // Puts back the widths, heights and margins that adjustChildren overwrote, so percentages
       // never compound across passes.
       layoutHelper.restoreOriginalParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestHeightMeasureSpec = heightMeasureSpec;
        int suggestHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int suggestHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        int suggestWidthMeasureSpec = widthMeasureSpec;
        int suggestWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int suggestWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Rebuilt from the same size and mode, so unless the branch below replaces the height, the
        // helper sees exactly the specs this layout received.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(suggestWidthSize, suggestWidthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(suggestHeightSize, suggestHeightMode);
        //无限高度且父容器为ScrollView时的处理
        if (suggestHeightMode == MeasureSpec.UNSPECIFIED && getParent() != null && getParent() instanceof ScrollView) {
            // Inside a ScrollView the height spec is UNSPECIFIED, so its size is no usable base
            // for percentage heights. The Activity content view's measured height is used instead,
            // or the screen height otherwise. For example, a 1600-pixel content view makes a 50%
            // child 800 pixels tall.
            int height = 0;
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                View rel = activity.findViewById(android.R.id.content);
                height = rel.getMeasuredHeight();
            } else {
                height = getScreenHeight();
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, suggestHeightMode);
        }

        // The helper multiplies each percentage by these spec sizes and writes the pixel results
        // into the child params.
        layoutHelper.adjustChildren(widthMeasureSpec,heightMeasureSpec );

        // Measures with the untouched incoming specs, so only the children's params carry the
        // adjustment.
        super.onMeasure(suggestWidthMeasureSpec, suggestHeightMeasureSpec);
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            // Runs when a percent-sized child whose original size was wrap_content reported being
            // too small; the helper has reset it to wrap_content.
            super.onMeasure(suggestWidthMeasureSpec, suggestHeightMeasureSpec);
        }
    }

    /**
     * Per-child layout information associated with PercentLinearLayout.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams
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
            // Reads layout_width and layout_height with 0 as the default, so a child may omit them
            // when a percentage sets its size.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
       }
    }
}
