/*
 * Holds one line of an order: the goods it refers to, its amount, freight and paid amount, return
 * fields and an optional coupon. Amounts are stored as given. Nothing here adds freight or
 * subtracts a coupon to derive payAmount, so any such total must be worked out by the code that
 * fills the object. All accessors are plain field reads and writes.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;

public class OrderDetailDto extends BaseDto {
    /**
     * Defaults to 0 rather than null, so getAllowReturn returns 0 if the setter was never called.
     * setAllowReturn(null) still replaces that default with null.
     */
    private Integer allowReturn = 0;
    /**
     * BigDecimal keeps money values exact. Compare them with compareTo, because equals also
     * compares scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal amount;
    private String description;
    private BigDecimal freight;
    private Integer goodsId;
    private String goodsName;
    private Integer goodsType;
    private String iconImg;
    private Integer orderId;
    private BigDecimal payAmount;
    /**
     * Return state is held twice with different types: an Integer here and a String in
     * sellerReturnStatus. This class does not keep the two in step.
     */
    private Integer returnStatus;
    private String sellerReturnStatus;
    private Integer status;
    /**
     * The nested coupon object is held by reference and is null when no coupon has been set.
     */
    private UserCouponDto userCouponDto;
    private Integer userId;

    public Integer getAllowReturn() {
        return allowReturn;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public Integer getGoodsType() {
        return goodsType;
    }

    public String getIconImg() {
        return iconImg;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public Integer getReturnStatus() {
        return returnStatus;
    }

    public String getSellerReturnStatus() {
        return sellerReturnStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public UserCouponDto getUserCouponDto() {
        return userCouponDto;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setAllowReturn(Integer allowReturn) {
        this.allowReturn = allowReturn;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsType(Integer goodsType) {
        this.goodsType = goodsType;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setReturnStatus(Integer returnStatus) {
        this.returnStatus = returnStatus;
    }

    public void setSellerReturnStatus(String sellerReturnStatus) {
        this.sellerReturnStatus = sellerReturnStatus;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUserCouponDto(UserCouponDto userCouponDto) {
        this.userCouponDto = userCouponDto;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
