/*
 * Signs the current app account into the EMClient chat service when it is not already signed in,
 * then refreshes the message screens. loginIfNeeded acts only when the app account is logged in
 * and the chat client is not. It then loads the user and derives the chat credentials from the
 * user id. login closes the previous user's local database and sets the new user name before the
 * asynchronous chat login. On success it loads local groups and conversations, updates the push
 * nickname and fetches the profile. refreshMessageTabs then runs the UI refresh on the main
 * thread.
 */
package com.talviren.ixnetix.message.util;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.basic.BaseApplication;
import com.ixnetix.lib.common.activity.ActivityCollector;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.log.Logger;
import com.ixnetix.lib.util.Md5Utils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoApplication;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;

import java.lang.ref.WeakReference;

public class LoginHxUtil {

  public static void loginIfNeeded() {
    // Nothing happens when the app account is not logged in or the chat client already is, so
    // repeated calls are cheap.
    if (!AccountAppUtil.isLogin() || DemoHelper.getInstance().isLoggedIn()) {
      //原来登录成功
    } else {
      //需要重新登录
      AccountAppUtil.forceGetLoginUser(BaseApplication.getInstance().getApplicationContext(), new OnAppResultCallback() {
        // The chat username is the user id in decimal and the password is the MD5 of a fixed
        // prefix joined with that id, so id 42 gives username "42" and password md5(prefix +
        // "42").
        public void onUserLoaded(UserDto userDto) {
          login(String.valueOf(userDto.getUserId()),Md5Utils.md5("YOUR_HX_PASSWORD_SALT"+userDto.getUserId()));
        }

        @Override public void onAppResult(Object o) {
          // The callback result is cast to UserDto, so any other result type throws
          // ClassCastException here.
          onUserLoaded((UserDto) o);
        }
      });
    }
  }

  /**
   * 登录到环信
   */
  public static void login(String currentUsername, String currentPassword) {
    Logger.logObject("loginHxChat:currentUsername=" + currentUsername);
    // close the previous user's database before login
    DemoDBManager.getInstance().closeDB();
    // reset current user name before login
    DemoHelper.getInstance().setCurrentUserName(currentUsername);

    // call login method
    Logger.logObject("EMClient.getInstance().login");
    EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

      @Override public void onSuccess() {

        Logger.logObject("login: onSuccess");

        // ** manually load all local groups and conversation
        EMClient.getInstance().groupManager().loadAllGroups();
        // Groups and conversations are loaded before refreshMessageTabs, so the unread count it
        // broadcasts comes from the loaded local data.
        EMClient.getInstance().chatManager().loadAllConversations();

        // update current user's display name for push notifications
        boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(DemoApplication.currentUserNick.trim());
        // A failed nickname update is only logged and does not stop the rest of the success path.
        if (!updatenick) {
          Log.e("LoginActivity", "update current user nick fail");
        }

        //异步获取当前用户的昵称和头像
        DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

        refreshMessageTabs();
      }

      @Override public void onProgress(int progress, String status) {
        Logger.logObject("login: onProgress");
      }

      // Login errors are only logged; nothing is retried here.
      @Override public void onError(final int code, final String message) {
        Logger.error("login: onError: " + code+", message="+message);
      }
    });
  }

  private static void refreshMessageTabs(){
    // On the main thread the refresh runs directly.
    if(Looper.getMainLooper() == Looper.myLooper()){
      RefreshUtil.refreshMessageFragment();
      RefreshUtil.broadcastUnreadCount(EMClient.getInstance().chatManager().getUnreadMessageCount());
      return;
    }
    // Off the main thread the refresh is posted through the top activity's runOnUiThread; if there
    // is no top activity, or it has been garbage-collected, the refresh is skipped silently.
    WeakReference<Activity> topActivityRef = ActivityCollector.getInstance().getTopActivity();
    if(topActivityRef==null){
      return;
    }
    final Activity act = topActivityRef.get();
    if(act==null){
      return;
    }
    act.runOnUiThread(new Runnable() {
      @Override public void run() {
        RefreshUtil.refreshMessageFragment();
        RefreshUtil.broadcastUnreadCount(EMClient.getInstance().chatManager().getUnreadMessageCount());
      }
    });
  }

}
