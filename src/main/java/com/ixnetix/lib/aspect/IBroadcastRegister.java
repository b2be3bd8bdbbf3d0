package com.ixnetix.lib.aspect;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A local broadcast receiver that BroadcastAutoRegister registers at start.
 */
public interface IBroadcastRegister {

	IntentFilter getIntentFilter();

	BroadcastReceiver getReceiver();
}
