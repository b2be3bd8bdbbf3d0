/*
 * Describes one goods item: its seller and their ratings, its prices, images, comments,
 * categories, bargains, price history and the viewer's order and collect state. Prices use
 * BigDecimal. A type 2 item also carries a price-drop schedule made of floorPrice, markdown,
 * intervalTime and lastIntervalTime. Only isCollect, lastIntervalTime, price and selected can be
 * changed after filling.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.math.BigDecimal;
import java.util.List;

/**
 * 商品
 */
public class GoodsDto extends BaseDto {
    /**
     * The time stays a String and is not parsed here.
     */
    private String addTime;
    private Integer authType; // 1 卖家已认证
    /**
     * All list fields stay null until filled, so check for null before iterating.
     */
    private List<BargainDto> bargainDtos;
    private Integer collectCount;
    private Integer commentCount;
    private Integer creditLevel;
    private String description;
    private Integer fansCount;
    /**
     * Compare BigDecimal amounts with compareTo, not equals. equals also compares scale, so 5.0
     * and 5.00 count as different.
     */
    private BigDecimal floorPrice; // 底价
    private List<GoodsCommentDto> goodsCommentDtos;
    private List<GoodsCorrelationDto> goodsCorrelations;
    private Integer goodsId;
    private List<GoodsImgDto> goodsImgDtos;
    private String headImgUrl;
    private List<GoodsIntervalHistoryDto> historyDtos;
    /**
     * This is in seconds. For example, intervalTime 3600 with markdown 5 means a drop of 5 each
     * hour, with floorPrice as the lower bound.
     */
    private Integer intervalTime; // 降价间隔(秒)
    private Integer isAppraisal; // 1 已鉴定
    private Integer isCollect;
    /**
     * This stays a String and is not parsed here; it is rewritten through setLastIntervalTime.
     */
    private String lastIntervalTime; // 上次降价时间
    private Integer level;
    private String mainUrl;
    private BigDecimal markdown; // 每次降价金额
    private String name;
    private String nickName;
    private Integer orderId;
    private Integer orderStatus;
    private BigDecimal postage; // 邮费
    private BigDecimal price;
    private boolean selected;
    /**
     * Compare against these exact codes; the field is an Integer and may be null.
     */
    private Integer status; // 1 在售, 2 已售, 3 已结束, 5 已删除
    /**
     * This value decides whether the drop schedule fields apply.
     */
    private Integer type; // 1 闲置, 2 抢购
    private String userAddress;
    /**
     * This is the seller, not the viewer.
     */
    private Integer userId; // 卖家id
    private String videoImg;
    private Integer vipLevel;

    public String getAddTime() {
        return addTime;
    }

    public Integer getAuthType() {
        return authType;
    }

    public List<BargainDto> getBargainDtos() {
        return bargainDtos;
    }

    public Integer getCollectCount() {
        return collectCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Integer getCreditLevel() {
        return creditLevel;
    }

    public String getDescription() {
        return description;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public BigDecimal getFloorPrice() {
        return floorPrice;
    }

    public List<GoodsCommentDto> getGoodsCommentDtos() {
        return goodsCommentDtos;
    }

    public List<GoodsCorrelationDto> getGoodsCorrelations() {
        return goodsCorrelations;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public List<GoodsImgDto> getGoodsImgDtos() {
        return goodsImgDtos;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public List<GoodsIntervalHistoryDto> getHistoryDtos() {
        return historyDtos;
    }

    public Integer getIntervalTime() {
        return intervalTime;
    }

    public Integer getIsAppraisal() {
        return isAppraisal;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public String getLastIntervalTime() {
        return lastIntervalTime;
    }

    public Integer getLevel() {
        return level;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public BigDecimal getMarkdown() {
        return markdown;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public BigDecimal getPostage() {
        return postage;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public boolean getSelected() {
        return selected;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getType() {
        return type;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * A caller can record a price drop on the held object through this setter and setPrice.
     * Nothing here keeps price within floorPrice or ties it to markdown.
     */
    public void setLastIntervalTime(String lastIntervalTime) {
        this.lastIntervalTime = lastIntervalTime;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * This primitive boolean starts false, unlike the nullable Integer flags.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
