/*
 * Describes one coupon held by a user. It carries the coupon's face amount, the minimum spend it
 * needs, its type, its validity window and its status, and it extends BaseDto. All fields but
 * isUsed are reference types that start null, and no method checks whether the coupon applies, has
 * expired or has been used. Money is BigDecimal and times are unparsed Strings.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;

public class UserCouponDto extends BaseDto {
    private String addTime;
    /**
     * Nothing here compares this with an order total, so the caller decides whether the spend
     * condition is met, using BigDecimal.compareTo.
     */
    private BigDecimal conditionAmount;// 使用条件金额
    private BigDecimal couponAmount;// 优惠券面额
    /**
     * Three separate ids are held: couponId, the record's own id and userId. None of them is
     * derived from the others.
     */
    private Integer couponId;
    private Integer couponType;// 优惠券类型
    /**
     * A raw String, like startTime, so checking the validity window means parsing both values
     * first.
     */
    private String endTime;// 到期时间
    private Integer id;
    /**
     * A primitive boolean that starts false, so it can never be null, unlike the boxed status
     * field.
     */
    private boolean isUsed = false;
    private String startTime;// 开始时间
    /**
     * Set independently of isUsed, and nothing here makes the two agree.
     */
    private Integer status;
    private String updateTime;
    private Integer userId;

    public String getAddTime() {
        return addTime;
    }

    public BigDecimal getConditionAmount() {
        return conditionAmount;
    }

    public BigDecimal getCouponAmount() {
        return couponAmount;
    }

    public Integer getCouponId() {
        return couponId;
    }

    public Integer getCouponType() {
        return couponType;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * With an isUsed()/setUsed pair, JavaBeans naming exposes the property as used, while the
     * field itself is named isUsed.
     */
    public boolean isUsed() {
        return isUsed;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setConditionAmount(BigDecimal conditionAmount) {
        this.conditionAmount = conditionAmount;
    }

    public void setCouponAmount(BigDecimal couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setCouponId(Integer couponId) {
        this.couponId = couponId;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
