package com.ixnetix.widget.base;

import android.support.v7.widget.AppCompatButton;

/**
 * Description:
 * *
 * *封装的Button,所有自定义的Button都要继承该类
 */

public class FYButton extends AppCompatButton {

    /**
     * Subclass-only constructor; passes null context and attributes upward.
     */
    protected FYButton() {
        super(null, null);
    }
}
