// Stand-in for the Hyphenate chat SDK: the conversations of the logged-in user. It also plays the
// chat service for the users of this device: a message sent to a user is kept in that user's
// conversation with the sender, unread, until they read it.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    /** Each user's conversations, by the other party's user name. */
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new LinkedHashMap<>();

    public void loadAllConversations() {
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    private EMConversation conversation(String user, String other) {
        Map<String, EMConversation> conversations = conversationsOf(user);
        EMConversation conversation = conversations.get(other);
        if (conversation == null) {
            conversation = new EMConversation(other);
            conversations.put(other, conversation);
        }
        return conversation;
    }

    public synchronized EMConversation getConversation(String username) {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? null : conversation(user, username);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(conversationsOf(user));
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void sendMessage(EMMessage message) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null || !user.equals(message.getFrom())) {
            if (message.statusCallback != null) {
                message.statusCallback.onError(201, "not logged in");
            }
            return;
        }
        synchronized (this) {
            conversation(user, message.getTo()).append(message);
            conversation(message.getTo(), user).append(message.received());
        }
        if (message.statusCallback != null) {
            message.statusCallback.onSuccess();
        }
    }
}
