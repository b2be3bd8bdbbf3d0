/*
 * Base FrameLayout for the app's custom frame layouts. It adds no behavior and mirrors the parent
 * constructors, so subclasses can be built in code, inflated from XML or given a default style.
 */
package com.ixnetix.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Description:
 * *
 * * 封装的FrameLayout,所有自定义的FrameLayout都要继承该类
 * *
 */

public class FYFrameLayout extends FrameLayout {
    public FYFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FYFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FYFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument parent constructor exists only from API 21, so call this one only on
     * Lollipop or newer.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public FYFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
