/*
 * Holds one image record for a goods item: the goods id, the image's own id, its URL, a sort value
 * and a type value. Every getter returns its field unchanged and every setter assigns without
 * checks, so any field may be null until it is set.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

public class GoodsImgDto extends BaseDto{
    private Integer goodsId;
    private Integer goodsImgId;
    private String imgUrl;
    private Integer sort;
    private Integer type;

    public Integer getGoodsId() {
        return goodsId;
    }

    public Integer getGoodsImgId() {
        return goodsImgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getSort() {
        return sort;
    }

    public Integer getType() {
        return type;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsImgId(Integer goodsImgId) {
        this.goodsImgId = goodsImgId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
