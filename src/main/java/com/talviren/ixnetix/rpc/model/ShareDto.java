/*
 * Describes a buyer column: a poster image, a rule text, and the recommended goods as a list of
 * GoodsDto along with a separate count. It extends BaseDto and adds no logic beyond plain storage.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.util.List;

/**
 * 拼店(买手专栏)
 */
public class ShareDto extends BaseDto {
    /**
     * Kept separately from goodsList, so it can differ from the list's size, and nothing here
     * keeps the two in step.
     */
    private Integer goodsCount; // 推荐单品数量
    private List<GoodsDto> goodsList; // 推荐单品信息
    private String imgUrl; // 宣传海报
    private String rule; // 买手规则

    public Integer getGoodsCount() {
        return goodsCount;
    }

    public List<GoodsDto> getGoodsList() {
        return goodsList;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getRule() {
        return rule;
    }

    public void setGoodsCount(Integer goodsCount) {
        this.goodsCount = goodsCount;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getGoodsList.
     */
    public void setGoodsList(List<GoodsDto> goodsList) {
        this.goodsList = goodsList;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
