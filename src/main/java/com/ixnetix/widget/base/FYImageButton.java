package com.ixnetix.widget.base;

import android.support.v7.widget.AppCompatImageButton;

/**
 * Description:
 * *
 * * 封装的ImageButton,所有自定义的ImageButton都要继承该类
 * *
 */

public class FYImageButton extends AppCompatImageButton {

    /**
     * Subclass-only constructor; passes a null context to the parent.
     */
    protected FYImageButton() {
        super(null);
    }
}
