package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;
import java.util.List;

/**
 * Summarises an order tied to an appraisal: ids, order number, count, buyer id, times, goods names
 * and total amount. All values are boxed or reference types, so each is null until set.
 */
public class AppraisalOrderInfoDto extends BaseDto {

    private Integer appraisalId;

    private Integer orderId;

    private String orderNo;

    /**
     * Boxed Integer; unboxing it while still null throws NullPointerException.
     */
    private Integer count;

    private Integer userId;

    private String addTime;

    private String updateTime;

    /**
     * Setter keeps the caller's list reference rather than a copy.
     */
    private List<String> goodsNames;

    /**
     * BigDecimal keeps the amount's decimal digits exactly, with no binary rounding.
     */
    private BigDecimal amount;

    public String getAddTime() {
        return addTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Integer getAppraisalId() {
        return appraisalId;
    }

    public Integer getCount() {
        return count;
    }

    public List<String> getGoodsNames() {
        return goodsNames;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAppraisalId(Integer appraisalId) {
        this.appraisalId = appraisalId;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setGoodsNames(List<String> goodsNames) {
        this.goodsNames = goodsNames;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
