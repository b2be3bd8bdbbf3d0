package com.ixnetix.widget.base;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Description:
 * *
 * *封装的Button,所有自定义的Button都要继承该类
 */

public class FYButton extends AppCompatButton {

    /**
     * Passes the context and the layout's attributes to the parent, so subclasses can be
     * created in code or inflated from a layout.
     */
    public FYButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
