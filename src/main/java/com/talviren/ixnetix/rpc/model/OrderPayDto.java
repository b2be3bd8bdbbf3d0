/*
 * Carries one order's payment, delivery address, logistics and status data as a plain bean
 * extending BaseDto. Each getter returns what its setter last stored, with no validation, defaults
 * or derived values, so every field reads null until something sets it. Money uses BigDecimal and
 * times stay raw strings that are never parsed here. No field is computed from another, so whoever
 * fills the object must keep amounts, identifiers and statuses consistent.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;

/**
 * 支付实体类
 */
public class OrderPayDto extends BaseDto {
    /**
     * Nothing here relates this to amount or freight, so any total or discount check belongs to
     * the code that fills or reads the object.
     */
    private BigDecimal payAmount; // 实际支付的费用
    private String orderNo; //订单号
    /**
     * Kept as an unparsed String, like sendTime, so its format is whatever the producer writes,
     * and any date arithmetic needs parsing first.
     */
    private String payTime; // 支付时间
    private String address; // 地址信息
    private String province; // 省
    private String city; // 市
    private String area; // 区
    private String postCode; // 邮编
    private String receiverPhone; // 收货人电话
    private String receiverName; // 收货人姓名
    /**
     * The company number and the company name are set independently, and nothing checks that they
     * match each other.
     */
    private String logisticCompanyNo; //快递公司编号
    private String logisticCompany; //快递公司名称
    /**
     * Set independently of the two company fields, so a tracking number can exist without a
     * company and the reverse.
     */
    private String logisticCode; // 物流单号
    /**
     * A boxed Integer that stays null until set, so unboxing it into an int before checking for
     * null throws NullPointerException.
     */
    private Integer count;
    private BigDecimal amount; //商品原价总金额
    private BigDecimal freight; //邮费
    /**
     * A numeric id kept alongside the String orderNo, with no link between the two in this class.
     */
    private Integer orderId;
    private Integer returnStatus;
    /**
     * Held as a String, while returnStatus and status are Integer, so the two return states are
     * compared in different ways.
     */
    private String sellerReturnStatus;
    private String sendTime;
    private Integer status;

    public String getAddress() {
        return address;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public Integer getCount() {
        return count;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public String getLogisticCode() {
        return logisticCode;
    }

    public String getLogisticCompany() {
        return logisticCompany;
    }

    public String getLogisticCompanyNo() {
        return logisticCompanyNo;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getProvince() {
        return province;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public Integer getReturnStatus() {
        return returnStatus;
    }

    public String getSellerReturnStatus() {
        return sellerReturnStatus;
    }

    public String getSendTime() {
        return sendTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public void setLogisticCode(String logisticCode) {
        this.logisticCode = logisticCode;
    }

    public void setLogisticCompany(String logisticCompany) {
        this.logisticCompany = logisticCompany;
    }

    public void setLogisticCompanyNo(String logisticCompanyNo) {
        this.logisticCompanyNo = logisticCompanyNo;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Stores the reference as given, which is harmless for BigDecimal because that type is
     * immutable.
     */
    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public void setReturnStatus(Integer returnStatus) {
        this.returnStatus = returnStatus;
    }

    public void setSellerReturnStatus(String sellerReturnStatus) {
        this.sellerReturnStatus = sellerReturnStatus;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
