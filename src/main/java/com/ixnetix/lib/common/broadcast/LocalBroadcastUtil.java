/*
 * Sends intents through the app-wide LocalBroadcastManager, reaching only receivers registered in
 * this process; sendBroadcastAction wraps a bare action string in an Intent.
 */
package com.ixnetix.lib.common.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnetix.lib.basic.BaseApplication;

public class LocalBroadcastUtil {

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }

    public static void sendBroadcastAction(String action) {
        sendBroadcast(new Intent(action));
    }
}
