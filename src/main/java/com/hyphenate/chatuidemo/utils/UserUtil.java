/*
 * Builds EaseUser objects for the chat UI from three sources: a server UserDto, the extension
 * attributes of a chat message, or raw id, nickname and avatar values. Each copies the nickname
 * into both nick fields.
 */
package com.hyphenate.chatuidemo.utils;

import com.talviren.ixnetix.rpc.model.UserDto;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

public class UserUtil {

    public static EaseUser fromUserDto(UserDto userDto) {
        // The numeric user id becomes the username string, e.g. 1024 becomes "1024".
        EaseUser easeUser = new EaseUser(String.valueOf(userDto.getUserId()));
        easeUser.setAvatar(userDto.getHeadImgUrl());
        easeUser.setNick(userDto.getNickName());
        easeUser.setNickname(userDto.getNickName());
        return easeUser;
    }

    public static EaseUser fromMessage(EMMessage message) {
        EaseUser easeUser = new EaseUser(message.getUserName());
        // Each attribute is read in its own try block, so a missing avatar does not stop the
        // nickname from being read. A missing nickname leaves it empty.
        try {
            String avatar = message.getStringAttribute("headImgUrl");
            easeUser.setAvatar(avatar);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        String nickName = "";
        try {
            nickName = message.getStringAttribute("nickName");
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        easeUser.setNick(nickName);
        easeUser.setNickname(nickName);
        return easeUser;
    }

    public static EaseUser fromInfo(int from, String nickname, String headImgUrl) {
        EaseUser easeUser = new EaseUser(String.valueOf(from));
        easeUser.setAvatar(headImgUrl);
        easeUser.setNick(nickname);
        easeUser.setNickname(nickname);
        return easeUser;
    }
}
