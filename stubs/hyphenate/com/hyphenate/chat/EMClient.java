// Stand-in for the Hyphenate chat SDK (not served; its real build ships native code and talks to
// the chat service). It keeps the chat session on this device: who is logged in survives a
// restart through the app's preferences, as the real client's session does.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMPushManager pushManager = new EMPushManager();
    private SharedPreferences session;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        session = context.getSharedPreferences("hyphenate_session", Context.MODE_PRIVATE);
        // The chat service's messages live in this client, so a client set up anew starts with none.
        chatManager = new EMChatManager();
    }

    public void login(String username, String password, EMCallBack callback) {
        if (session == null) {
            callback.onError(1, "chat client not initialised");
        } else if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(101, "invalid user name or password");
        } else {
            session.edit().putString("user", username).apply();
            callback.onSuccess();
        }
    }

    public int logout(boolean unbindToken) {
        if (session != null) {
            session.edit().remove("user").apply();
        }
        return 0;
    }

    public boolean isLoggedInBefore() {
        return getCurrentUser() != null;
    }

    public String getCurrentUser() {
        return session == null ? null : session.getString("user", null);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }
}
