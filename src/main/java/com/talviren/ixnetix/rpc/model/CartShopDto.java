/*
 * One seller's group in the shopping cart, holding that seller's cart lines and identity.
 * parentIsSelected is the only field with a setter, so the cart screen can tick or untick the
 * whole group.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.util.List;

/**
 * 购物车(按卖家分组)
 */
public class CartShopDto extends BaseDto {
    private List<CartDetailDto> cartDetail;
    private String headImgUrl;
    private String nickName;
    private boolean parentIsSelected;
    private Integer userId; // 卖家id

    public List<CartDetailDto> getCartDetail() {
        return cartDetail;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean getParentIsSelected() {
        return parentIsSelected;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setParentIsSelected(boolean parentIsSelected) {
        this.parentIsSelected = parentIsSelected;
    }
}
