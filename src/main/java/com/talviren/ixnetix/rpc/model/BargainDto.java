/*
 * One price offer on a goods item, with the bidder's name and avatar, the offered price, a reason
 * and a status. Every field is read-only. The remaining time comes as ready-to-show text rather
 * than a number.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;

/**
 * 议价
 */
public class BargainDto extends BaseDto {
    private Integer bargainId;
    private Integer goodsId;
    private String headImgUrl;
    private String leftTime; // 剩余时间(显示文字)
    private String nickName;
    /**
     * BigDecimal keeps the offered amount exact.
     */
    private BigDecimal price; // 议价价格
    private String reason;
    private Integer status; // 1 待处理, 2 已同意, 3 已拒绝, 4 已取消
    private String updateTime;
    private Integer userId;

    public Integer getBargainId() {
        return bargainId;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getLeftTime() {
        return leftTime;
    }

    public String getNickName() {
        return nickName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getReason() {
        return reason;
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
}
