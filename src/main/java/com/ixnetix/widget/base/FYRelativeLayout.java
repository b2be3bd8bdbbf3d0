/*
 * Base RelativeLayout for the app's custom relative layouts. It adds no behavior and mirrors the
 * parent constructors for code, inflation and default styles.
 */
package com.ixnetix.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Description:
 * *
 * * 封装的RelativeLayout,所有自定义的RelativeLayout都要继承该类
 * *
 */

public class FYRelativeLayout extends RelativeLayout {

    public FYRelativeLayout(Context context) {
        super(context);
    }

    public FYRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FYRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The defStyleRes parent constructor exists only from API 21, so call this only on Lollipop or
     * newer.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public FYRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
