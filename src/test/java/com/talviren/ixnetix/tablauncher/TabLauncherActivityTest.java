/*
 * Starts TabLauncherActivity under Robolectric and checks that the Home tab and its fragment come
 * first. It then stores a user through AccountApp's update_userdto action and sends a CHANGE_TAB
 * broadcast for MessageApp. After the switch, the selected item, the saved current tab name and
 * the message fragment must all agree. Finally it feeds unread counts to the badge and reads back
 * what the badge shows.
 */
package com.talviren.ixnetix.tablauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.ixnetix.lib.common.broadcast.LocalBroadcastUtil;
import com.ixnetix.lib.common.tablauncher.TabLauncherUtil;
import com.talviren.ixnetix.AppTest;
import com.talviren.ixnetix.home.HomeFragment;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.R;

import com.talviren.ixnetix.message.MessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tab bar: tab change broadcasts and the unread badge. */
public class TabLauncherActivityTest extends AppTest {

    @Test
    public void tabsFollowBroadcastsAndTheBadgeShowsTheUnreadCount() {
        TabLauncherActivity tabs = Robolectric.buildActivity(TabLauncherActivity.class).setup().get();
        BottomNavigationView navigation = tabs.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("HomeApp") instanceof HomeFragment);

        UserDto user = new UserDto(); // a logged-in user, as LoginActivity stores one
        user.setUserId(9);
        user.setToken("token-9");
        // No timeout is set and this runs on the main thread, so the sync call waits at most CC's
        // 1 s default for AccountApp to answer.
        CC.obtainBuilder("AccountApp").setContext(tabs).setActionName("update_userdto").addParam("update_userdto", user).build().call();
        LocalBroadcastUtil.sendBroadcast(new Intent("com.ixnetix.broadcast.CHANGE_TAB").putExtra("appName", "MessageApp"));
        // Broadcast handling is posted to the main looper, so it must be idled before the
        // selection is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_message, navigation.getSelectedItemId());
        assertEquals("MessageApp", TabLauncherUtil.getCurrentTabAppName(RuntimeEnvironment.getApplication()));
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("MessageApp") instanceof MessageFragment);

        TextView badge = tabs.findViewById(R.id.tv_msg_count);
        String shown = "";
        // Each count is sent and the main looper idled, and the result is appended: the text plus
        // a space when the badge is visible, "hidden" otherwise. 5 gives "5 ", 150 gives "... ",
        // and 0 hides the badge, which yields "5 ... hidden".
        for (int count : new int[]{5, 150, 0}) {
            LocalBroadcastUtil.sendBroadcast(new Intent("com.ixnetix.broadcast.ACTION_MSG_COUNT").putExtra("TAB_MSG_COUNT", count));
            shadowOf(Looper.getMainLooper()).idle();
            shown += badge.getVisibility() == View.VISIBLE ? badge.getText() + " " : "hidden";
        }
        assertEquals("5 ... hidden", shown);
    }
}
