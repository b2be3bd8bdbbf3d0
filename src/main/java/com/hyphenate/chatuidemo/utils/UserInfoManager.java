/*
 * Fetches a user's profile from the server by numeric username and hands it to a listener.
 * syncUser checks the login state, the token and the username, then records the username in a
 * shared in-flight map so that repeated calls for the same user are dropped. It then sends the
 * request. The callback passes any returned data to the listener and clears the map entry when the
 * HTTP call finishes.
 */
package com.hyphenate.chatuidemo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GetUserInfoResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;

import java.util.HashMap;

public class UserInfoManager {
    private Context mContext;
    /**
     * Holds the usernames whose request is in progress; the key and the value are both the
     * username.
     */
    private HashMap<String, String> mSyncMap = new HashMap<>();

    public UserInfoManager(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Called only when a request succeeds with non-null data; errors and failed results produce no
     * call.
     */
    public interface UserInfoListener {
        public void onGetUserInfo(UserDto user);
    }

    // 同步用户信息
    public void syncUser(String username, UserInfoListener listener) {
        // 没登录
        if (!AccountAppUtil.isLogin()) {
            return;
        }

        UserDto token = AccountAppUtil.getToken();
        if (null == token) {
            return;
        }

        // 空则不同步
        if (TextUtils.isEmpty(username)) {
            return;
        }

        // 正在同步
        if (mSyncMap.containsKey(username)) {
            return;
        }

        // Marks the username as in flight; onHttpFinish removes it.
        mSyncMap.put(username, username);
        int userId = 0;
        try {
            // Usernames must be numeric ids: "1024" yields 1024, while "abc" throws, is caught,
            // leaves 0 and stops at the check below.
            userId = Integer.valueOf(username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (0 == userId) {
            return;
        }
        final UserInfoListener userInfoListener = listener;
        BaseHttpCallBack callback = new BaseHttpCallBack<GetUserInfoResponse>(GetUserInfoResponse.class, getContext()) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultSuccess(Object result, GetUserInfoResponse response) {
                if (null != response.getData()) {
                    UserDto data = response.getData();
                    if (null != userInfoListener) {
                        userInfoListener.onGetUserInfo(data);
                    }
                }
            }

            @Override
            public void onResultFail(Object result, GetUserInfoResponse response) {
            }

            @Override
            public void onHttpFinish() {
                if (mSyncMap.containsKey(username)) {
                    mSyncMap.remove(username);
                }
            }

            @Override
            public void onStarted() {
                // Turns off progress display for this sync before the base start handling runs.
                setShowProgress(false);
                super.onStarted();
            }
        };
        // Sends the session token and the parsed id to the shared helper; the results arrive
        // through the callback above.
        UserHttpHelper.getInstance(getContext()).getUserInfo(token.getToken(), userId, callback);
    }
}
