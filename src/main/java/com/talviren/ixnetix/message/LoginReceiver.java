/*
 * Mirrors the app's account login and logout broadcasts onto the chat client. getIntentFilter
 * subscribes to both actions, and getReceiver hands over the single receiver. On login, the
 * receiver logs into chat with credentials derived from the user id. On any other action, it logs
 * out and resets the unread badge to zero.
 */
package com.talviren.ixnetix.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hyphenate.chat.EMClient;
import com.ixnetix.lib.aspect.IBroadcastRegister;
import com.ixnetix.lib.util.Md5Utils;
import com.talviren.ixnetix.message.util.LoginHxUtil;
import com.talviren.ixnetix.message.util.RefreshUtil;
import com.talviren.ixnetix.rpc.model.UserDto;

/**
 * Follows the app's login and logout into chat.
 */
public class LoginReceiver implements IBroadcastRegister {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixnetix.broadcast.ACTION_LOGIN".equals(intent.getAction())) {
                UserDto userDto = (UserDto) intent.getSerializableExtra("userInfo");
                // A login broadcast without a userInfo extra is ignored.
                if (userDto != null) {
                    // The chat user name is the decimal user id. The password is the MD5 of a
                    // fixed prefix followed by that id, so the same id always yields the same
                    // password.
                    LoginHxUtil.login(String.valueOf(userDto.getUserId()), Md5Utils.md5("YOUR_HX_PASSWORD_SALT" + userDto.getUserId()));
                }
            } else {
                // With this filter, only logout reaches here.
                EMClient.getInstance().logout(true);
                RefreshUtil.broadcastUnreadCount(0);
            }
        }
    };

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter("com.ixnetix.broadcast.ACTION_LOGIN");
        filter.addAction("com.ixnetix.broadcast.ACTION_LOGOUT");
        return filter;
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return receiver;
    }
}
