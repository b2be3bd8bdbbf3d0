/*
 * Holds the wallet summary: balance, points, credit and score, the three levels with a text
 * description, and membership state with its end time.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;

/**
 * 我的钱包
 */
public class WalletDto extends BaseDto {
    /**
     * This is a BigDecimal, so compare it with compareTo rather than equals.
     */
    private BigDecimal balance; // 余额
    private Integer credit;
    private Integer creditLevel;
    /**
     * Read this only when status is 1; it stays an unparsed String.
     */
    private String endTime; // 会员到期时间
    private Integer level;
    private String levelDesc;
    /**
     * Points are a Long, unlike the other counters, which are Integer.
     */
    private Long point; // 积分
    private Integer score;
    /**
     * Only 1 means member; a null value matches neither 1 nor 2.
     */
    private Integer status; // 1 会员, 2 非会员
    private Integer vipLevel;

    public BigDecimal getBalance() {
        return balance;
    }

    public Integer getCredit() {
        return credit;
    }

    public Integer getCreditLevel() {
        return creditLevel;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getLevel() {
        return level;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public Long getPoint() {
        return point;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }
}
