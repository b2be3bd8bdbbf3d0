// Stand-in for the EasyXRecyclerView library (not served by any registry), written from the app's
// calls: the sticky navigation layout, here a plain vertical LinearLayout holding the top view, the
// tab indicator and the view pager of the layout one under another (the app only uses it as a view:
// a click listener and an anchor for a popup). It does not scroll the top view away.
package com.zhouyou.recyclerview.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StickyNavLayout extends LinearLayout {

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
