/*
 * Registers broadcast receivers with the app-wide LocalBroadcastManager: registerAll builds a
 * LoginReceiver and an AccountBroadcastRegister and passes each to registerReceiver, which logs
 * the receiver and filter and then registers them.
 */
package com.ixnetix.lib.broadcast;

import android.support.v4.content.LocalBroadcastManager;

import com.talviren.ixnetix.message.LoginReceiver;
import com.talviren.ixnetix.tablauncher.account.AccountBroadcastRegister;
import com.ixnetix.lib.aspect.IBroadcastRegister;
import com.ixnetix.lib.basic.BaseApplication;
import com.ixnetix.lib.log.Logger;

public class BroadcastAutoRegister {

    public static void registerAll() {
        registerReceiver(new LoginReceiver());
        registerReceiver(new AccountBroadcastRegister());
    }

    /**
     * Uses BaseApplication.getInstance() as the context, so the application instance must exist
     * before any call.
     */
    public static void registerReceiver(IBroadcastRegister broadcastRegister) {
        Logger.logObject("registerReceiver: intentFilter=" + broadcastRegister.getIntentFilter()
                + ", receiver=" + broadcastRegister.getReceiver());
        LocalBroadcastManager.getInstance(BaseApplication.getInstance())
                .registerReceiver(broadcastRegister.getReceiver(), broadcastRegister.getIntentFilter());
    }

}
