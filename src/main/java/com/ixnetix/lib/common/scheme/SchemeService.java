package com.ixnetix.lib.common.scheme;

import android.content.Context;

public abstract class SchemeService {

    protected Context context;

    SchemeService(Context applicationContext) {
        this.context = applicationContext;
    }


    private static final Object lock = new Object();

    private static SchemeService instance = null;

    public static SchemeService getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SchemeServiceImpl(context);
                }
            }
        }
        return instance;
    }

    public abstract void handleScheme(String url);
}
