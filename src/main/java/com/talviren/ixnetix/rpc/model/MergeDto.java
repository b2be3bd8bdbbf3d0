/*
 * Holds both sides of an account merge: the nickname and avatar of the account merged from and of
 * the account merged into.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 账号合并
 */
public class MergeDto extends BaseDto {
    /**
     * The from fields describe the account being merged; the to fields describe the account it
     * becomes part of.
     */
    private String fromUserHeadImgUrl;
    private String fromUserNickName;
    private String toUserHeadImgUrl;
    private String toUserNickName;

    public String getFromUserHeadImgUrl() {
        return fromUserHeadImgUrl;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public String getToUserHeadImgUrl() {
        return toUserHeadImgUrl;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }
}
