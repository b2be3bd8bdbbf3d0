/*
 * Shows one chat conversation and sends text messages in it. onCreate wires the list and the send
 * button, then titles the screen from DemoHelper's contact; it fetches the profile through
 * UserInfoManager when no nick name is known. Each onResume, and each successful send, reloads the
 * whole conversation through refresh. refresh marks every message read and broadcasts the new
 * unread total. MessageAdapter renders the shared messages list.
 */
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.utils.UserInfoManager;
import com.hyphenate.chatuidemo.utils.UserUtil;
import com.hyphenate.easeui.domain.EaseUser;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.util.ToastUtil;
import com.talviren.ixnetix.message.util.RefreshUtil;
import com.talviren.ixnetix.rpc.model.UserDto;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat with the user named by the "userId" extra: the messages both ways, read once shown,
 * and a field to send a text.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Peer's chat user name. It keys the conversation, the contact lookup and each sent message.
     */
    private String toChatUsername;
    private TextView titleTv;
    private EditText inputEt;
    /**
     * Snapshot of the conversation that refresh rebuilds from scratch; MessageAdapter reads it by
     * position.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUsername = getIntent().getStringExtra("userId");
        titleTv = (TextView) findViewById(R.id.activity_chat_tv_title);
        inputEt = (EditText) findViewById(R.id.activity_chat_et);
        adapter = new MessageAdapter();
        ((ListView) findViewById(R.id.activity_chat_list)).setAdapter(adapter);
        findViewById(R.id.activity_chat_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(inputEt.getText().toString().trim());
            }
        });
        showTitle();
        // A profile is fetched only when there is no contact or it has no nick name. The reply is
        // stored as a contact so that showTitle can then use it.
        EaseUser user = DemoHelper.getInstance().getUserInfo(toChatUsername);
        if (user == null || user.getNickname() == null) {
            new UserInfoManager(this).syncUser(toChatUsername, new UserInfoManager.UserInfoListener() {
                @Override
                public void onGetUserInfo(UserDto userDto) {
                    DemoHelper.getInstance().updateContact(UserUtil.fromUserDto(userDto));
                    showTitle();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also marks as read the messages that arrived while the screen
        // was hidden.
        refresh();
    }

    private void showTitle() {
        EaseUser user = DemoHelper.getInstance().getUserInfo(toChatUsername);
        // Uses the nick name when it is known, else the raw chat user name.
        titleTv.setText(user != null && user.getNickname() != null ? user.getNickname() : toChatUsername);
    }

    private void refresh() {
        // Cleared first, so a missing conversation shows an empty list rather than stale rows.
        messages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            // Marked read before the unread total is taken below, so the broadcast count already
            // leaves this chat out.
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
        RefreshUtil.broadcastUnreadCount(EMClient.getInstance().chatManager().getUnreadMessageCount());
    }

    private void send(String content) {
        // Input that is empty, or only whitespace (the click handler trims it), sends nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        // The receiver learns the sender's name and avatar from these (UserUtil.fromMessage).
        UserDto me = AccountAppUtil.getToken();
        // Without an account, the message goes out without the sender's name and avatar.
        if (me != null) {
            message.setAttribute("nickName", me.getNickName());
            message.setAttribute("headImgUrl", me.getHeadImgUrl());
        }
        // On success, the input is cleared and the list reloaded on the UI thread. On failure,
        // only a toast appears and the typed text stays, so it can be sent again.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputEt.setText("");
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                ToastUtil.show(getApplicationContext(), "发送失败");
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Sending is asynchronous; the list is only refreshed once onSuccess runs.
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Item ids are positions, so they change whenever refresh rebuilds the list.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews, so the root of item_chat_message must be a TextView for
            // the cast and for recycling.
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
            EMMessage message = messages.get(position);
            // The body is read as text, so each message shown here is expected to be a text
            // message.
            row.setText(((EMTextMessageBody) message.getBody()).getMessage());
            // Sent messages align to the end, received ones to the start.
            row.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            return row;
        }
    }
}
