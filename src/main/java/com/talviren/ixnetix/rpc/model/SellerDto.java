/*
 * Holds a seller's avatar URL, numeric id and display name as a BaseDto bean. Each setter stores
 * its argument unchanged, and every field reads null until it is set.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 卖家信息
 */
public class SellerDto extends BaseDto {
    private String sellerHeadImgUrl; // 卖家头像
    /**
     * A boxed Integer, so a missing id is null instead of 0.
     */
    private Integer sellerId; // 卖家id
    private String sellerName; // 卖家名称

    public String getSellerHeadImgUrl() {
        return sellerHeadImgUrl;
    }

    public Integer getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerHeadImgUrl(String sellerHeadImgUrl) {
        this.sellerHeadImgUrl = sellerHeadImgUrl;
    }

    public void setSellerId(Integer sellerId) {
        this.sellerId = sellerId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }
}
