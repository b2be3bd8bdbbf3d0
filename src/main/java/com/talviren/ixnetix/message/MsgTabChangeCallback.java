package com.talviren.ixnetix.message;

import com.ixnetix.lib.aspect.ITabChangeCallback;
import com.ixnetix.lib.basic.BaseApplication;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.talviren.ixnetix.message.util.RefreshUtil;

/**
 * The message tab needs a signed-in user: switching to it while signed out asks for a login
 * instead. Once shown, the message list is refreshed.
 */
public class MsgTabChangeCallback implements ITabChangeCallback {

    @Override
    public boolean onTabChanging(String appName) {
        if ("MessageApp".equals(appName) && !AccountAppUtil.isLogin()) {
            AccountAppUtil.forceGetLoginUser(BaseApplication.getInstance(), null);
            return true;
        }
        return false;
    }

    @Override
    public void onTabChanged(String appName) {
        if ("MessageApp".equals(appName)) {
            RefreshUtil.refreshMessageFragment();
        }
    }
}
