/*
 * Holds one whole order: a nickname and head image URL, the order number and id, add, receive and
 * return times, status codes, a total amount, the list of OrderDetailDto lines, a seller list, a
 * payment object and a selection flag. Nested lists and objects are kept by reference. No value is
 * derived from another, so totalAmount is not recomputed from the detail lines.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;
import java.util.List;

public class OrderDto extends BaseDto {
    /**
     * Times are plain strings, stored and returned without parsing.
     */
    private String addTime;
    private String headImgUrl;
    /**
     * Starts at 2, not null, so an order never given an evaluation value returns 2 from
     * getIsEvaluation. isRefund, just below, has no default and reads null.
     */
    private Integer isEvaluation = 2;
    private Integer isRefund;
    /**
     * Starts false and is exposed through two getters, getSelected and isSelected, which return
     * the same field. Either can be used, and setSelected changes what both return.
     */
    private boolean isSelected = false;
    private String nickName;
    /**
     * Stays null rather than empty until it is set, so code that iterates it must check for null
     * first; the same holds for sellerDtos.
     */
    private List<OrderDetailDto> orderDetailDtos;
    private Integer orderId;
    private String orderNo;
    private OrderPayDto orderPayDto;
    private String receiveTime;
    private Integer returnStatus;
    private String returnTime;
    private List<SellerDto> sellerDtos;
    private String sellerReturnStatus;
    private Integer status;
    /**
     * Stored as given; changing orderDetailDtos does not update it.
     */
    private BigDecimal totalAmount;
    private Integer userId;

    public String getAddTime() {
        return addTime;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public Integer getIsEvaluation() {
        return isEvaluation;
    }

    public Integer getIsRefund() {
        return isRefund;
    }

    public String getNickName() {
        return nickName;
    }

    public List<OrderDetailDto> getOrderDetailDtos() {
        return orderDetailDtos;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public OrderPayDto getOrderPayDto() {
        return orderPayDto;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public Integer getReturnStatus() {
        return returnStatus;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public List<SellerDto> getSellerDtos() {
        return sellerDtos;
    }

    public String getSellerReturnStatus() {
        return sellerReturnStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public Integer getUserId() {
        return userId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setIsEvaluation(Integer isEvaluation) {
        this.isEvaluation = isEvaluation;
    }

    public void setIsRefund(Integer isRefund) {
        this.isRefund = isRefund;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOrderDetailDtos(List<OrderDetailDto> orderDetailDtos) {
        this.orderDetailDtos = orderDetailDtos;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderPayDto(OrderPayDto orderPayDto) {
        this.orderPayDto = orderPayDto;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setReturnStatus(Integer returnStatus) {
        this.returnStatus = returnStatus;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSellerDtos(List<SellerDto> sellerDtos) {
        this.sellerDtos = sellerDtos;
    }

    public void setSellerReturnStatus(String sellerReturnStatus) {
        this.sellerReturnStatus = sellerReturnStatus;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
