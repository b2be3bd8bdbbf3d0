/*
 * Helpers around the tab launcher. They can start it through CC with no timeout, ask it which tab
 * is current, tell it to switch tabs through a local broadcast, or start its activity directly by
 * class name. The action, extra and class names are fixed strings that the receiving side must
 * match.
 */
package com.ixnetix.lib.common.tablauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.ixnetix.lib.basic.BaseApplication;
import com.ixnetix.lib.common.component.BaseAppUtil;
import com.ixnetix.lib.common.media.MediaService;
import com.ixnetix.lib.log.Logger;

public class TabLauncherUtil {

    public static CCResult launchTabLauncher(Context context) {
        return CC.obtainBuilder("TabLauncherApp")
                .setNoTimeout()
                .setContext(context)
                .build()
                .call();
    }

    public static void sendChangeTabBroadcast(String tabAppName) {
        Intent intent = new Intent("com.ixnetix.broadcast.CHANGE_TAB");
        intent.putExtra("appName", tabAppName);
        // Going through LocalBroadcastManager means only receivers registered in this process for
        // the CHANGE_TAB action get it; the tab is named by the appName extra.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance())
                .sendBroadcast(intent);
    }

    public static void startTabLauncherActivity(Context context) {
        Intent intent = new Intent();
        // The component pairs the app's own package name with a fixed class name, so that activity
        // must be declared in this app's manifest.
        intent.setComponent(new ComponentName(BaseApplication.getInstance().getPackageName(), "com.talviren.ixnetix.tablauncher.TabLauncherActivity"));
        context.startActivity(intent);
    }

    public static String getCurrentTabAppName(Context context) {
        String currentTabAppName = null;
        CCResult result = BaseAppUtil.callSync(context, "TabLauncherApp", "getCurrentTabAppName", 0L);
        // When the call does not succeed, the method returns null, so callers must allow for a
        // null name.
        if (result.isSuccess()) {
            currentTabAppName = (String) result.getDataItem("currentTabAppName");
        }
        MediaService.getInstance().getImageLoader().displayImage("", null);
        Logger.logObject("getCurrentTabAppName=" + currentTabAppName);
        return currentTabAppName;
    }

}
