/*
 * Holds one price-history record for a goods item, pairing a markdown amount with the previous
 * price along with ids and add and update times. The accessors only read and write fields, so
 * nothing here computes one price from the other or checks that they agree.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;

public class GoodsIntervalHistoryDto extends BaseDto {
    /**
     * Both timestamps are kept as plain strings, so no format is parsed or validated here, and
     * comparing them compares text.
     */
    private String addTime;
    private Integer goodsId;
    private Integer historyId;
    private BigDecimal markdown;
    private BigDecimal previousPrice;
    private String updateTime;

    public String getAddTime() {
        return addTime;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public Integer getHistoryId() {
        return historyId;
    }

    public BigDecimal getMarkdown() {
        return markdown;
    }

    public BigDecimal getPreviousPrice() {
        return previousPrice;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public void setHistoryId(Integer historyId) {
        this.historyId = historyId;
    }

    public void setMarkdown(BigDecimal markdown) {
        this.markdown = markdown;
    }

    public void setPreviousPrice(BigDecimal previousPrice) {
        this.previousPrice = previousPrice;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
