// Plain stand-in for the Bugly crash report SDK. The served SDK loads here but reports to its own
// servers, which this machine cannot reach; crash reporting is an outside service, so the app's
// start only hands its key to this class, which logs it and sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in, app id " + appId);
    }
}
