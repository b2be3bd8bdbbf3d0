/*
 * Supplies a filter for the com.ixnetix.broadcast.ACTION_LOGOUT action and a receiver that asks
 * TabLauncherUtil to switch to the HomeApp tab for any intent it gets. Whoever registers it pairs
 * getIntentFilter with getReceiver.
 */
package com.talviren.ixnetix.tablauncher.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixnetix.lib.aspect.IBroadcastRegister;
import com.ixnetix.lib.common.tablauncher.TabLauncherUtil;

/**
 * After a logout the tab launcher goes back to the home tab.
 */
public class AccountBroadcastRegister implements IBroadcastRegister {

    /**
     * Created once per object, so every getReceiver call returns the same receiver.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TabLauncherUtil.sendChangeTabBroadcast("HomeApp");
        }
    };

    @Override
    public IntentFilter getIntentFilter() {
        // Each call builds a new filter that matches only this one action.
        return new IntentFilter("com.ixnetix.broadcast.ACTION_LOGOUT");
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return receiver;
    }
}
