/*
 * Carries the payment parameters the client hands to WeChat Pay unchanged to start an in-app
 * payment.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 微信支付参数
 */
public class WechatPayDto extends BaseDto {
    private String nonceStr;
    /**
     * This cannot be named package because package is a Java keyword.
     */
    private String packageValue;
    private String partnerId;
    private String prepayId;
    /**
     * The signature covers the other parameters, so altering any of them makes the payment request
     * fail verification.
     */
    private String sign;
    private String timeStamp;

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
