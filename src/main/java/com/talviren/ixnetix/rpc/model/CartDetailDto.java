package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;

/**
 * Describes one line of a cart: goods and cart ids, display data, price and postage, status codes,
 * and a bargain id. It also carries a few primitive fields that are never null. Setters store
 * values as given, with no checks.
 */
public class CartDetailDto extends BaseDto {

    private Integer cartDetailId;

    private Integer cartId;

    private Integer goodsId;

    private String description;

    /**
     * BigDecimal for price and postage keeps money values exact.
     */
    private BigDecimal price;

    private BigDecimal postage;

    private Integer status;

    private Integer authType;

    private String mainUrl;

    private String name;

    /**
     * 砍价id
     */
    private Integer bargainId;
    private Integer userId;
    /**
     * Starts at -1 rather than 0, so it differs from any id a setter might store as 0 and is never
     * null.
     */
    private int daiinquanId = -1;
    /**
     * Primitive boolean, false until set through setIsChildSelected.
     */
    private boolean isChildSelected;
    /**
     * False until setBigestPostage changes it; only this object's own setter touches it.
     */
    private boolean isBigestPostage = false;

    public Integer getAuthType() {
        return authType;
    }

    public Integer getBargainId() {
        return bargainId;
    }

    public Integer getCartDetailId() {
        return cartDetailId;
    }

    public Integer getCartId() {
        return cartId;
    }

    public int getDaiinquanId() {
        return daiinquanId;
    }

    public String getDescription() {
        return description;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    /**
     * Named with a get prefix while isBigestPostage uses an is prefix, so bean-style tools see the
     * two flags under different property names.
     */
    public boolean getIsChildSelected() {
        return isChildSelected;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPostage() {
        return postage;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getUserId() {
        return userId;
    }

    public boolean isBigestPostage() {
        return isBigestPostage;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public void setBargainId(Integer bargainId) {
        this.bargainId = bargainId;
    }

    public void setBigestPostage(boolean bigestPostage) {
        isBigestPostage = bigestPostage;
    }

    public void setCartDetailId(Integer cartDetailId) {
        this.cartDetailId = cartDetailId;
    }

    public void setCartId(Integer cartId) {
        this.cartId = cartId;
    }

    public void setDaiinquanId(int daiinquanId) {
        this.daiinquanId = daiinquanId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public void setIsChildSelected(boolean childSelected) {
        isChildSelected = childSelected;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostage(BigDecimal postage) {
        this.postage = postage;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
