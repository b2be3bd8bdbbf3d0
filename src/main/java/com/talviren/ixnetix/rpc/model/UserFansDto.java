/*
 * Describes one fan or followed user by id, nickname, avatar, signature, verification state and
 * three ratings. It mirrors ShopDto without the goods images.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 粉丝/关注的用户
 */
public class UserFansDto extends BaseDto {
    /**
     * Test for 1 explicitly; an unfilled Integer is null.
     */
    private Integer authtype; // 1 已认证, 2 未认证
    private Integer creditLevel;
    private String headImgUrl;
    /**
     * level, creditLevel and vipLevel are separate levels with no link between them here.
     */
    private Integer level;
    private String nickName;
    private String signature;
    private Integer userId;
    private Integer vipLevel;

    public Integer getAuthtype() {
        return authtype;
    }

    public Integer getCreditLevel() {
        return creditLevel;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public Integer getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSignature() {
        return signature;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }
}
