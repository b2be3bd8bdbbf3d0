/*
 * Opens chat screens and updates chat contacts by calling the MessageApp component synchronously
 * through BaseAppUtil, reporting true only when a result comes back with success. startUserChat
 * first checks login through AccountAppUtil. A logged-out user triggers the asynchronous forced
 * login instead of a chat, and a logged-in user is refused a chat with their own id.
 */
package com.ixnetix.lib.common.message;

import android.content.Context;
import android.text.TextUtils;

import com.billy.cc.core.component.CCResult;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.basic.BaseApplication;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.BaseAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class MessageAppUtil {

    public static boolean enterKefuChat(Context context) {
        CCResult result = BaseAppUtil.callSync(context, "MessageApp", "enter_kefu_chat", 0, null);
        return result != null && result.isSuccess();
    }

    public static boolean startUserChat(final Context context, int userId, String userName, String userImg) {
        boolean isSelf = false;

        if (!AccountAppUtil.isLogin()) {
            AccountAppUtil.forceGetLoginUser(context, new OnAppResultCallback<UserDto>() {
                @Override
                public void onAppResult(UserDto result) {
                    onUserLoaded(result);
                }

                private void onUserLoaded(UserDto userDto) {
                }

            });
            // Returns false right away; the login callback runs later and its result does not
            // start the chat, so the caller must try again after login.
            return false;
        } else {
            UserDto token = AccountAppUtil.getToken();
            int loginUserId = token.getUserId();
            // Compares the token's user id with the target id: ids 42 and 42 show a toast and
            // return false without calling MessageApp.
            isSelf = loginUserId == userId;
            if (isSelf) {
                ToastUtil.show(context.getApplicationContext(), "不能与自己聊天！");
                return false;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("USER_ID", userId);
            // An empty or null name or image is left out of the params, so in that case MessageApp
            // receives only USER_ID.
            if (!TextUtils.isEmpty(userName))
                params.put("userName", userName);
            if (!TextUtils.isEmpty(userImg))
                params.put("userImg", userImg);
            CCResult result = BaseAppUtil.callSync(context, "MessageApp", "enter_user_chat", 0, params);
            return result != null && result.isSuccess();
        }
    }


    public static boolean updateChatContact(UserDto userDto) {
        final Context context = BaseApplication.getInstance().getApplicationContext();
        Map<String, Object> params = new HashMap<>();
        params.put("userInfo", userDto);
        CCResult result = BaseAppUtil.callSync(context, "MessageApp",
                "action_update_chat_contact", 0, params);
        return result != null && result.isSuccess();
    }


}
