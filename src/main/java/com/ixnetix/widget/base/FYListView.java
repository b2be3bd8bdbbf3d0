package com.ixnetix.widget.base;

import android.widget.ListView;

/**
 * Description:
 * *
 * * 封装的ListView,所有自定义的ListView都要继承该类
 * *
 */

public class FYListView  extends ListView{

    /**
     * Subclass-only constructor; passes a null context to the parent.
     */
    protected FYListView() {
        super(null);
    }
}
