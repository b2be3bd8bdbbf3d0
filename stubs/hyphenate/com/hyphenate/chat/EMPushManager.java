// Stand-in for the Hyphenate chat SDK: the name shown in push notifications.
package com.hyphenate.chat;

public class EMPushManager {

    private String pushNickname;

    public boolean updatePushNickname(String nickname) {
        pushNickname = nickname;
        return true;
    }
}
