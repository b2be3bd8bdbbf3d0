package com.talviren.ixnetix.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.ui.MessageFriendsActivity;
import com.hyphenate.chatuidemo.ui.MessageSearchUserActivity;
import com.hyphenate.chatuidemo.utils.UserInfoManager;
import com.hyphenate.chatuidemo.utils.UserUtil;
import com.hyphenate.easeui.domain.EaseUser;
import com.talviren.ixnetix.message.util.RefreshUtil;
import com.talviren.ixnetix.rpc.model.UserDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Message tab: my conversations, the latest first, each with its unread count; and the ways to
 * find someone to chat with (user search, followed users and fans).
 */
public class MessageFragment extends Fragment {

    private final List<EMConversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;
    private TextView emptyView;
    private UserInfoManager userInfoManager;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        userInfoManager = new UserInfoManager(getContext());
        emptyView = (TextView) view.findViewById(R.id.fragment_message_tv_empty);
        ListView listView = (ListView) view.findViewById(R.id.fragment_message_list);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                startActivity(new Intent(getContext(), ChatActivity.class)
                        .putExtra("userId", conversations.get(position).conversationId()));
            }
        });
        view.findViewById(R.id.fragment_message_tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MessageSearchUserActivity.class));
            }
        });
        view.findViewById(R.id.fragment_message_tv_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MessageFriendsActivity.class));
            }
        });
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("MessageFragmentRefresh"));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        conversations.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        RefreshUtil.broadcastUnreadCount(EMClient.getInstance().chatManager().getUnreadMessageCount());
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_conversation, parent, false);
            final EMConversation conversation = conversations.get(position);
            EaseUser user = DemoHelper.getInstance().getUserInfo(conversation.conversationId());
            if (user == null) {
                // Nothing known of this user yet: ask the server for their name and avatar.
                userInfoManager.syncUser(conversation.conversationId(), new UserInfoManager.UserInfoListener() {
                    @Override
                    public void onGetUserInfo(UserDto userDto) {
                        DemoHelper.getInstance().updateContact(UserUtil.fromUserDto(userDto));
                        notifyDataSetChanged();
                    }
                });
            }
            ((TextView) row.findViewById(R.id.item_conversation_tv_name)).setText(
                    user != null && user.getNickname() != null ? user.getNickname() : conversation.conversationId());
            ImageView avatar = (ImageView) row.findViewById(R.id.item_conversation_civ_img);
            if (user != null && user.getAvatar() != null) {
                Glide.with(parent.getContext()).load(user.getAvatar()).into(avatar);
            } else {
                Glide.with(parent.getContext()).load(R.mipmap.app_logo).into(avatar);
            }
            ((TextView) row.findViewById(R.id.item_conversation_tv_message)).setText(
                    ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());
            TextView unread = (TextView) row.findViewById(R.id.item_conversation_tv_unread);
            unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
            unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
