/*
 * Base text view for the app's custom text views. It adds no behavior and forwards the code,
 * XML-inflation and default-style constructors to AppCompatTextView.
 */
package com.ixnetix.widget.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Description:
 * *
 * * 封装的TextView,所有自定义的TextView都要继承该类
 * *
 */

public class FYTextView extends AppCompatTextView {
    public FYTextView(Context context) {
        super(context);
    }

    public FYTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FYTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
