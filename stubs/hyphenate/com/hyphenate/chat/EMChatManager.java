// Stand-in for the Hyphenate chat SDK: the conversations of the logged-in user, with their unread
// counts.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, Integer> unreadByConversation = new LinkedHashMap<>();

    public void loadAllConversations() {
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (int unread : unreadByConversation.values()) {
            count += unread;
        }
        return count;
    }

    synchronized void clear() {
        unreadByConversation.clear();
    }
}
