package com.hyphenate.chatuidemo;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.utils.UserUtil;
import com.hyphenate.easeui.domain.EaseUser;
import com.ixnetix.lib.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat-side helper: the chat session, the current chat user and the contacts' names and avatars.
 */
public class DemoHelper {

    private static DemoHelper instance;

    private final UserProfileManager userProfileManager = new UserProfileManager();
    private final Map<String, EaseUser> contacts = new HashMap<>();

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /** Nothing reads the current user's name, so it is not kept. */
    public void setCurrentUserName(String username) {
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public synchronized void updateContact(EaseUser user) {
        contacts.put(user.getUsername(), user);
    }

    /**
     * The contact kept for a chat user name; unknown ones are learnt from the name and avatar that
     * their last received message carries. Null when neither is there.
     */
    public synchronized EaseUser getUserInfo(String username) {
        EaseUser user = contacts.get(username);
        EMConversation conversation = user == null ? EMClient.getInstance().chatManager().getConversation(username) : null;
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    user = UserUtil.fromMessage(message);
                }
            }
            if (user != null) {
                contacts.put(username, user);
            }
        }
        return user;
    }

    /**
     * Audio and video conferences are a calling service this build does not carry; the invite is
     * only shown.
     */
    public void goConference(String confId, String password, String extension) {
        Logger.logObject("goConference: " + confId);
    }
}
