/*
 * Describes a shop: the seller's id, nickname, avatar and signature, their verification state and
 * three ratings, and up to three recent goods images. No field can be set through this class.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 店铺
 */
public class ShopDto extends BaseDto {
    /**
     * Test for 1 explicitly; 2 marks unverified and null means the field was not filled.
     */
    private Integer authtype; // 1 已认证, 2 未认证
    private Integer creditLevel;
    private String headImgUrl;
    /**
     * imgUrl1 to imgUrl3 are separate fields, not a list, and any of them may be null when the
     * shop has fewer images.
     */
    private String imgUrl1; // 最新商品图片
    private String imgUrl2;
    private String imgUrl3;
    /**
     * level, creditLevel and vipLevel are three independent Integer levels; none is derived from
     * another here.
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

    public String getImgUrl1() {
        return imgUrl1;
    }

    public String getImgUrl2() {
        return imgUrl2;
    }

    public String getImgUrl3() {
        return imgUrl3;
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
