/*
 * Base image view for the app's custom image views. It adds no behavior and forwards the code,
 * XML-inflation and default-style constructors to AppCompatImageView.
 */
package com.ixnetix.widget.base;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Description:
 * *
 * * 封装的ImageView,所有自定义的ImageView都要继承该类
 * *
 */

public class FYImageView extends AppCompatImageView {

    public FYImageView(Context context) {
        super(context);
    }

    public FYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FYImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
