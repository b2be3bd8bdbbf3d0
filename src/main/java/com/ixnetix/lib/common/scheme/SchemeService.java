package com.ixnetix.lib.common.scheme;

import android.content.Context;

public abstract class SchemeService {

    protected Context context;

    SchemeService(Context applicationContext) {
        this.context = applicationContext;
    }


    // A new service per call: a link starts its screen from the caller's context, and no static
    // field keeps that activity alive.
    public static SchemeService getInstance(Context context) {
        return new SchemeServiceImpl(context);
    }

    public abstract void handleScheme(String url);
}
