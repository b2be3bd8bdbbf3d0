/*
 * Drives the messaging screens end to end: each test logs in through AccountTest, reaches a chat
 * either from an app page (a goods page, Me, the friends list, user search) or through
 * MessageAppUtil.startUserChat, then checks the chat title, the sent text and the Message tab. The
 * helpers build on one another: send logs in, opens a chat, types through say and logs out. That
 * lets G3 queue unread messages from other accounts before logging in as the receiver. badge and
 * list read the tabs field this class inherits, so a tab must have been shown first.
 */
package com.talviren.ixnetix.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.JumpUtil;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.ui.MessageFriendsActivity;
import com.hyphenate.chatuidemo.ui.MessageSearchUserActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.talviren.ixnetix.account.AccountTest;
import com.talviren.ixnetix.account.activitys.LoginActivity;
import com.talviren.ixnetix.mall.activitys.MallGoodsInfoActivity;
import com.talviren.ixnetix.me.MeBase;
import com.talviren.ixnetix.tablauncher.TabLauncherActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The Message tab and chat: chats opened from the app's pages, the conversations and their unread counts. */
public class MessageTest extends MeBase {

    /**
     * The chat screen's title view; tests compare its text with the expected partner to prove
     * which chat was opened.
     */
    static final int TITLE = com.hyphenate.chatuidemo.R.id.activity_chat_tv_title;

    /** The Message tab of a fresh start of the tabs. */
    TabLauncherActivity messageTab() {
        // Opens the tab launcher on the Message item and returns the activity, which the badge and
        // list helpers then read through the inherited tabs field.
        return tab(null, com.talviren.ixnetix.tablauncher.R.id.navigation_message);
    }

    /** Types text into an open chat and sends it. */
    static void say(ChatActivity chat, String text) {
        // Text is set on the input box, but nothing is sent until the send button is tapped on the
        // next line.
        type(chat, com.hyphenate.chatuidemo.R.id.activity_chat_et, text);
        tap(chat, com.hyphenate.chatuidemo.R.id.activity_chat_btn_send);
    }

    /** The tab bar's unread badge, or null when hidden. */
    String badge() {
        TextView count = tabs.findViewById(com.talviren.ixnetix.tablauncher.R.id.tv_msg_count);
        // A hidden badge returns null rather than its leftover text, so a test can tell "no
        // unread" apart from a stale count.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    /** Logs in as phone's user and sends text to userId, as from a goods' or a store's page. */
    static void send(String phone, int userId, String text) throws Exception {
        // Every account in these tests shares this password.
        AccountTest.logIn(phone, "123456");
        // Opens the chat by user id the same way the goods and store pages do; the two nulls pass
        // no display name.
        MessageAppUtil.startUserChat(RuntimeEnvironment.getApplication(), userId, null, null);
        say(open(ChatActivity.class), text);
        // Logging out right after sending leaves the message unread on the receiver's side, so a
        // later login as that receiver counts it.
        AccountAppUtil.logout();
        // Lets the work queued by logout finish before the caller logs in as someone else.
        idle();
    }

    /**
     * Logged in as user 3, opens goods 1 with the extras the goods page reads, waits for its title
     * to load, then uses the contact button to chat with the selling store.
     */
    @Test
    public void G1_chatWithAGoodsSellerFromTheGoodsPage() throws Exception {
        AccountTest.logIn("13800000003", "123456");
        Map<String, Object> goods = new HashMap<>();
        goods.put("GOODS_ID", "1");
        goods.put("TYPE", "1");
        JumpUtil.enterGoods(messageTab(), goods);
        MallGoodsInfoActivity info = open(MallGoodsInfoActivity.class);
        // The title arrives asynchronously, so the test waits for it before tapping contact.
        await(() -> "清乾隆青花缠枝莲纹碗".equals(text(info, com.talviren.ixnetix.mall.R.id.mall_activity_goods_info_tv_title2)));
        tap(info, com.talviren.ixnetix.mall.R.id.activity_mall_goods_info_ll_contact);
        ChatActivity chat = open(ChatActivity.class);
        assertEquals("官方旗舰店", text(chat, TITLE));
        say(chat, "这只碗还在吗");
        see(chat, "这只碗还在吗");
        // After a successful send the input box must be emptied.
        assertEquals("", text(chat, com.hyphenate.chatuidemo.R.id.activity_chat_et));
    }

    /**
     * Opens the customer-service chat from Me, sends a question, then expects the Message tab to
     * list that conversation with the text as its last message.
     */
    @Test
    public void G2_chatWithCustomerServiceFromMe() throws Exception {
        tap(me("13800000002"), com.talviren.ixnetix.me.R.id.fragment_me_rl_contact_service);
        ChatActivity chat = open(ChatActivity.class);
        assertEquals("客服", text(chat, TITLE));
        say(chat, "怎么申请官方鉴定");
        // Showing the Message tab leaves the chat behind; the conversation should appear without
        // reopening it.
        messageTab();
        see(tabs, "客服");
        see(tabs, "怎么申请官方鉴定");
    }

    /** Reading a conversation clears its unread count, and only its own, from the row and the badge. */
    @Test
    public void G3_seeMyConversationsAndTheirUnreadCountsOnTheTab() throws Exception {
        // User 2 sends two messages and user 1 sends one, all to user 3, so user 3 ends with 2 + 1
        // = 3 unread across two conversations.
        send("13800000002", 3, "小李你好");
        send("13800000002", 3, "瓶子还卖吗");
        send("13800000001", 3, "欢迎入驻");
        AccountTest.logIn("13800000003", "123456");
        messageTab();
        assertEquals("3", badge());
        ListView list = tabs.findViewById(R.id.fragment_message_list);
        see(list, "欢迎入驻"); // the latest first
        // User 1's message was sent last, so its conversation is row 0 and user 2's is row 1.
        assertEquals("官方旗舰店", text(list.getChildAt(0), R.id.item_conversation_tv_name));
        assertEquals("藏友老王 瓶子还卖吗 2", text(list.getChildAt(1), R.id.item_conversation_tv_name) + " "
                + text(list.getChildAt(1), R.id.item_conversation_tv_message) + " " + text(list.getChildAt(1), R.id.item_conversation_tv_unread));

        // Opening row 1 marks its 2 messages read, so the badge falls from 3 to 1.
        tap(list.getChildAt(1));
        ChatActivity chat = open(ChatActivity.class);
        assertEquals("藏友老王", text(chat, TITLE));
        see(chat, "小李你好");
        assertEquals("1", badge());
        // Closing the chat and idling returns to the tabs before they are shown again.
        chat.finish();
        idle();
        messageTab();
        // The list is looked up afresh rather than reusing the earlier reference after the tab was
        // shown again.
        assertEquals(View.GONE, list(tabs).getChildAt(1).findViewById(R.id.item_conversation_tv_unread).getVisibility());
        assertEquals("1", text(list(tabs).getChildAt(0), R.id.item_conversation_tv_unread));
    }

    /**
     * Looks the conversation list up in whichever tab activity is passed in.
     */
    static ListView list(TabLauncherActivity tabs) {
        return tabs.findViewById(R.id.fragment_message_list);
    }

    /**
     * From the Message tab's friends screen, the chat button on the store's row must open a chat
     * titled with the store's name.
     */
    @Test
    public void G4_browseWhoIFollowAndMyFansAndChat() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(messageTab(), R.id.fragment_message_tv_friends);
        MessageFriendsActivity friends = open(MessageFriendsActivity.class);
        tap(row(see(friends, "官方旗舰店")).findViewById(com.hyphenate.chatuidemo.R.id.item_fans_tv_chat));
        assertEquals("官方旗舰店", text(open(ChatActivity.class), TITLE));
    }

    /**
     * Searching with part of a name ("小李") must list the full user name, whose chat button opens a
     * working chat.
     */
    @Test
    public void G5_searchUsersByNameAndChat() throws Exception {
        AccountTest.logIn("13800000002", "123456");
        tap(messageTab(), R.id.fragment_message_tv_search);
        MessageSearchUserActivity search = open(MessageSearchUserActivity.class);
        type(search, com.hyphenate.chatuidemo.R.id.activity_message_search_user_et, "小李");
        tap(search, com.hyphenate.chatuidemo.R.id.activity_message_search_user_iv_search);
        tap(row(see(search, "藏友小李")).findViewById(com.hyphenate.chatuidemo.R.id.item_fans_tv_chat));
        ChatActivity chat = open(ChatActivity.class);
        see(chat, "藏友小李"); // learnt from the server
        say(chat, "你好");
        see(chat, "你好");
    }

    /** Chat needs a signed-in user who is not the other side; a chat left open after logging out sends nothing. */
    @Test
    public void chatIsRefusedWhileLoggedOutAndWithOneself() throws Exception {
        // With no one logged in, asking for a chat leads to the login screen instead.
        MessageAppUtil.startUserChat(RuntimeEnvironment.getApplication(), 1, "官方旗舰店", null);
        next(LoginActivity.class);

        AccountTest.logIn("13800000002", "123456");
        // User 2 asking to chat with user id 2 is refused with a toast and no screen is started.
        MessageAppUtil.startUserChat(RuntimeEnvironment.getApplication(), 2, "藏友老王", null);
        toast("不能与自己聊天！");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        MessageAppUtil.startUserChat(RuntimeEnvironment.getApplication(), 1, "官方旗舰店", null);
        ChatActivity chat = open(ChatActivity.class);
        // The chat stays open while its user logs out; idle lets the logout take effect before the
        // send is tried.
        AccountAppUtil.logout();
        idle();
        say(chat, "还在吗");
        toast("发送失败");
        // The failed message must not be added to the chat's message list.
        assertTrue(((ListView) chat.findViewById(com.hyphenate.chatuidemo.R.id.activity_chat_list)).getAdapter().isEmpty());
    }
}
