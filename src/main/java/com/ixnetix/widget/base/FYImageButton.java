package com.ixnetix.widget.base;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Description:
 * *
 * * 封装的ImageButton,所有自定义的ImageButton都要继承该类
 * *
 */

public class FYImageButton extends AppCompatImageButton {

    /**
     * Passes the context and the layout's attributes to the parent, so subclasses can be
     * created in code or inflated from a layout.
     */
    public FYImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
