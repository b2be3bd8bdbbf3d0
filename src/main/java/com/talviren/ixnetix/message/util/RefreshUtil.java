/*
 * Sends local broadcasts that tell the message screen to reload and that carry the unread-message
 * count. refreshMessageFragment broadcasts only while "MessageApp" is the current tab.
 * broadcastUnreadCount uses sendBroadcastSync, so its receivers run before the call returns.
 */
package com.talviren.ixnetix.message.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixnetix.lib.basic.BaseApplication;
import com.ixnetix.lib.common.tablauncher.TabLauncherUtil;

public class RefreshUtil {
  public static void refreshMessageFragment(){
    String curretTabAppName = TabLauncherUtil.getCurrentTabAppName(BaseApplication.getInstance());
    if("MessageApp".equals(curretTabAppName)){
      LocalBroadcastManager.getInstance(BaseApplication.getInstance())
        .sendBroadcast(new Intent("MessageFragmentRefresh"));
    }
  }

  public static void broadcastUnreadCount(int count) {
    LocalBroadcastManager.getInstance(BaseApplication.getInstance())
      .sendBroadcastSync(new Intent("com.ixnetix.broadcast.ACTION_MSG_COUNT")
        .putExtra("TAB_MSG_COUNT", count));
  }
}
