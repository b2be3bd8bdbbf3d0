/*
 * Checks that login and logout broadcasts sent through the app's local broadcast helper carry the
 * chat client's session along, and that the tab and message-count broadcasts they lead to go out.
 * A receiver records each CHANGE_TAB and ACTION_MSG_COUNT broadcast. The test then sends a login
 * carrying a user with id 7 and after it a logout, running the main looper after each. Finally it
 * compares the chat client's user and the recorded broadcasts with what it expects.
 */
package com.talviren.ixnetix.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.chat.EMClient;
import com.ixnetix.lib.common.broadcast.LocalBroadcastUtil;
import com.talviren.ixnetix.rpc.model.UserDto;

import org.junit.Test;
import com.talviren.ixnetix.AppTest;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's login and logout broadcasts, as registered at start, carry the chat session along. */

public class ChatSessionTest extends AppTest {

    @Test
    public void loginBroadcastLogsIntoChatAndLogoutLeavesIt() {
        final List<String> heard = new ArrayList<>();
        // Registered before the login is sent, so every broadcast the login and logout lead to is
        // recorded.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the action with the appName extra when the intent has one, otherwise
                // with TAB_MSG_COUNT; a count broadcast of 0 is recorded as ACTION_MSG_COUNT 0.
                heard.add(intent.getAction() + " " + intent.getExtras().get(intent.hasExtra("appName") ? "appName" : "TAB_MSG_COUNT"));
            }
        }, new IntentFilter("com.ixnetix.broadcast.CHANGE_TAB") {{ addAction("com.ixnetix.broadcast.ACTION_MSG_COUNT"); }});

        UserDto user = new UserDto();
        user.setUserId(7);
        LocalBroadcastUtil.sendBroadcast(new Intent("com.ixnetix.broadcast.ACTION_LOGIN").putExtra("userInfo", user));
        // Broadcasts are handled on the main looper, so it is run before the chat user is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", EMClient.getInstance().getCurrentUser());

        LocalBroadcastUtil.sendBroadcastAction("com.ixnetix.broadcast.ACTION_LOGOUT");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // The expected order is two message-count broadcasts of 0, then a tab change to HomeApp.
        assertEquals("[com.ixnetix.broadcast.ACTION_MSG_COUNT 0, com.ixnetix.broadcast.ACTION_MSG_COUNT 0, com.ixnetix.broadcast.CHANGE_TAB HomeApp]", heard.toString());
    }
}
