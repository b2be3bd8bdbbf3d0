package com.ixnetix.widget.base;

import android.content.Context;
import android.widget.ListView;
import android.util.AttributeSet;

/**
 * Description:
 * *
 * * 封装的ListView,所有自定义的ListView都要继承该类
 * *
 */

public class FYListView  extends ListView{

    /**
     * Passes the context and the layout's attributes to the parent, so subclasses can be
     * created in code or inflated from a layout.
     */
    public FYListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
