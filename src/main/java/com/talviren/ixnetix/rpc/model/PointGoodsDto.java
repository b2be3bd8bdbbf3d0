/*
 * Describes one goods item that can be redeemed with points, holding its cover image, text, id and
 * point cost. It is a plain bean that does not extend BaseDto. Every field is a boxed or reference
 * type that starts null and is returned exactly as stored.
 */
package com.talviren.ixnetix.rpc.model;

/**
 * 积分兑换商品实体类
 */
public class PointGoodsDto {
    private String coverImgUrl; //封面图
    private String description; // 简介
    private Integer goodsId; // 商品编号
    private String name; // 商品名称
    /**
     * A boxed Long, so an unset cost reads null rather than 0, and comparing it with a balance
     * needs a null check before unboxing.
     */
    private Long point; // 兑换所需积分

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public Long getPoint() {
        return point;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoint(Long point) {
        this.point = point;
    }
}
