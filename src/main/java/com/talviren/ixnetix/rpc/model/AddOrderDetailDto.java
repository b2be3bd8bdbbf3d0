/*
 * Holds one goods id and an optional coupon id for a single entry of an order request.
 */
package com.talviren.ixnetix.rpc.model;

public class AddOrderDetailDto {

    private Integer couponId;

    private Integer goodsId;

    public Integer getCouponId() {
        return couponId;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public void setCouponId(Integer couponId) {
        this.couponId = couponId;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }
}
