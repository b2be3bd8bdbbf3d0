/*
 * Copies the signed-in account's nick name into the chat side. A background thread stores it in
 * DemoApplication.currentUserNick and sends it as the push nickname.
 */
package com.hyphenate.chatuidemo;

import com.hyphenate.chat.EMClient;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.talviren.ixnetix.rpc.model.UserDto;

/**
 * The current user's chat profile, taken from the app's account.
 */
public class UserProfileManager {

    public void asyncGetCurrentUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserDto user = AccountAppUtil.getToken();
                // Without an account or a nick name, nothing is changed.
                if (user != null && user.getNickName() != null) {
                    DemoApplication.currentUserNick = user.getNickName();
                    EMClient.getInstance().pushManager().updatePushNickname(user.getNickName());
                }
            }
        }).start();
    }
}
