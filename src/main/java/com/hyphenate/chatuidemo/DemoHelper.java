package com.hyphenate.chatuidemo;

import com.hyphenate.chat.EMClient;

/**
 * Chat-side helper: the chat session and the current chat user.
 */
public class DemoHelper {

    private static DemoHelper instance;

    private final UserProfileManager userProfileManager = new UserProfileManager();
    private String currentUserName;

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }
}
