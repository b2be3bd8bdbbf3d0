/*
 * Reports whether the app was built debuggable by reading the FLAG_DEBUGGABLE bit of the
 * application info, which it does only once.
 */
package com.ixnetix.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixnetix.lib.basic.BaseApplication;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <dl>Description:
 * 支持判断debug
 * </dl>
 */
public class DebugUtil {

    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static boolean debuggable;


    public static boolean isDebuggable() {
        // Only the first call to win compareAndSet reads the flag, and later calls return the
        // cached field. A null ApplicationInfo counts as not debuggable.
        if (initialized.compareAndSet(false, true)) {
            Context context = BaseApplication.getInstance();
            debuggable = context.getApplicationInfo() != null
                         && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)
                            != 0;
        }
        return debuggable;
    }
}
