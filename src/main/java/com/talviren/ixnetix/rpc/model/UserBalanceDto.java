/*
 * Holds one line of the account statement: its time, amount, title, image, direction and payment
 * method.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;

/**
 * 账单明细
 */
public class UserBalanceDto extends BaseDto {
    private String addTime;
    /**
     * The sign of this amount is not fixed here; type says whether the line is income, expense or
     * refund. Compare values with compareTo.
     */
    private BigDecimal amount;
    private String imgUrl;
    /**
     * This names the channel used, which is separate from type.
     */
    private Integer payType; // 1 微信, 2 支付宝, 3 余额
    /**
     * Both times stay Strings and are not parsed here.
     */
    private String receivedTime;
    private String title;
    private Integer type; // 1 收入, 2 支出, 3 退款

    public String getAddTime() {
        return addTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getPayType() {
        return payType;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }
}
