/*
 * Shows toasts from any thread. Each request is handed to the main looper, where one shared Toast
 * is updated or created under a lock and then shown, so calls return before anything appears.
 */
package com.ixnetix.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    static Toast toast;
    /**
     * This handler is bound to the main looper, so posted work runs on the UI thread, where the
     * toast is made and shown.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    static Object lock = new Object();

    /**
     * 显示短吐司
     */
    public static void show(final Context context, final String text) {
        // A null context is dropped here, but showWithDuration does not check for one itself.
        if (context == null) {
            return;
        }
        ToastUtil.showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 吐司
     */
    public static void showWithDuration(final Context context, final String text, final int duration){
        // The new thread only posts to the handler. The text and duration captured here are
        // applied later, on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // One Toast is reused so a new message replaces the visible one
                            // instead of queueing. The first caller's application context creates it.
                            if (toast != null) {
                                toast.setText(text);
                                toast.setDuration(duration);
                            } else {
                                toast = Toast.makeText(context.getApplicationContext(), text, duration);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }
}
