// Stand-in for EaseUI (the Hyphenate chat UI kit, not served in this form): a chat contact, its
// user name with the nick name and avatar shown for it.
package com.hyphenate.easeui.domain;

public class EaseUser {

    private final String username;
    private String nickname;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setNick(String nick) {
        nickname = nick;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
