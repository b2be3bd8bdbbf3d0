/*
 * Base LinearLayout for the app's custom linear layouts. It adds no behavior and mirrors the
 * parent constructors, so subclasses can be created in code, inflated or styled.
 */
package com.ixnetix.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Description:
 * *
 * * 封装的LinearLayout,所有自定义的LinearLayout都要继承该类
 * *
 */

public class FYLinearLayout extends LinearLayout {

    public FYLinearLayout(Context context) {
        super(context);
    }

    public FYLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FYLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent constructor with defStyleRes exists only from API 21, so call this only on
     * Lollipop or newer.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public FYLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
