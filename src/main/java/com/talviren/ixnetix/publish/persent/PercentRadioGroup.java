/*
 * A RadioGroup whose children may use percentage sizes and margins, resolved by a
 * PercentLayoutHelper from the nested LayoutParams. onMeasure first measures normally. It then
 * works out a base height, letting the helper turn percentages into pixels, and measures again,
 * with a third pass if a wrap_content child was too small. onLayout restores the params the helper
 * replaced, so each pass begins from the XML values.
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
import android.widget.RadioGroup;
import android.widget.ScrollView;

public class PercentRadioGroup extends RadioGroup {

    /**
     * Assigned in every constructor, so it exists before any measure or layout call reaches it.
     */
    private PercentLayoutHelper layoutHelper;
     /**
     * 获取屏幕的高度
     */
    private int getScreenHeight() {
       // Default display height in pixels, the fallback base when the context is not an Activity.
       WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives each XML child the nested LayoutParams so the helper can read its percent
        // attributes.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
       // Restores the child params that adjustChildren changed, keeping the next measure's
       // percentages based on the XML values.
       layoutHelper.restoreOriginalParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first measure uses the children's params before any percentage is applied; the
        // later calls measure again after adjustment.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int suggestHeightMeasureSpec = heightMeasureSpec;
        int suggestHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int suggestHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        int suggestWidthMeasureSpec = widthMeasureSpec;
        int suggestWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int suggestWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(suggestWidthSize, suggestWidthMode);
        // Same size and mode as received, so the helper gets the original specs unless the
        // ScrollView case replaces the height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(suggestHeightSize, suggestHeightMode);
        //无限高度且父容器为ScrollView时的处理
        if (suggestHeightMode == MeasureSpec.UNSPECIFIED && getParent() != null && getParent() instanceof ScrollView) {
            // An UNSPECIFIED height under a ScrollView gives no base for percentage heights. The
            // content view's measured height, or the screen height, stands in; with a 1200-pixel
            // base, a 25% child becomes 300 pixels.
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

        // Writes pixel sizes, computed from the spec sizes and each child's percentages, into the
        // child params.
        layoutHelper.adjustChildren(widthMeasureSpec,heightMeasureSpec );

        super.onMeasure(suggestWidthMeasureSpec, suggestHeightMeasureSpec);
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            // Repeats the measure after the helper reset a too-small wrap_content child to its
            // original wrap_content size.
            super.onMeasure(suggestWidthMeasureSpec, suggestHeightMeasureSpec);
        }
     }

    protected PercentRadioGroup() {
        super(null);
        layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRadioGroup(Context context) {
        super(context);
        layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutHelper = new PercentLayoutHelper(this);
    }

    /**
     * Per-child layout information associated with PercentRadioGroup.
     */
    public static class LayoutParams extends RadioGroup.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo layoutInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Percent attributes are parsed once here, when the params are built from XML.
            layoutInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return layoutInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // Width and height default to 0 when missing, so a percentage alone can size a child.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }

}
