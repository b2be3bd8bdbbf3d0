package com.ixnetix.lib.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnetix.lib.util.DebugUtil;
import com.orhanobut.logger.LogAdapter;

/**
 * <dl>Description:
 * 自定义的日志输出类
 * </dl>
 */
public class Logger {

    /**
     * Only tag makes one, so that a tagged call can go on to a method below; every output method
     * below prints nothing unless the app is debuggable.
     */
    private Logger() {

    }

    /**
     * Unlike the other methods, this is not gated by the debug check.
     */
    public static Logger tag(@Nullable String tag) {
        com.orhanobut.logger.Logger.t(tag);
        return new Logger();
    }


    /**
     * Adapters are only registered in debuggable builds.
     */
    public static void addAdapter(@NonNull LogAdapter adapter) {
        if (isDebuggable()) {
            com.orhanobut.logger.Logger.addLogAdapter(adapter);
        }
    }


    public static void logObject(@Nullable Object object) {
        if (isDebuggable()) {
            com.orhanobut.logger.Logger.d(object);
        }
    }


    public static void debug(@NonNull String message, @Nullable Object... args) {
        if (isDebuggable()) {
            com.orhanobut.logger.Logger.d(message, args);
        }
    }


    private static boolean isDebuggable() {
        return DebugUtil.isDebuggable();
    }


    public static void error(@NonNull String message, @Nullable Object... args) {
        if (isDebuggable()) {
            // No throwable is passed, so only the formatted message is printed.
            com.orhanobut.logger.Logger.e(null, message, args);
        }
    }


    public static void info(@NonNull String message, @Nullable Object... args) {
        if (isDebuggable()) {
            com.orhanobut.logger.Logger.i(message, args);
        }
    }
}
