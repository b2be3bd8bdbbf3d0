/*
 * Names one category a goods item belongs to, by id and name; GoodsDto holds a list of these.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 商品所属分类
 */
public class GoodsCorrelationDto extends BaseDto {
    private Integer goodsCategoryId;
    private String goodsCategoryName;

    public Integer getGoodsCategoryId() {
        return goodsCategoryId;
    }

    public String getGoodsCategoryName() {
        return goodsCategoryName;
    }
}
