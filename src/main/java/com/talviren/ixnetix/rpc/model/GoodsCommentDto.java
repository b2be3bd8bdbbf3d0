/*
 * Holds one comment on a goods item, together with the item's id, name, description and main
 * image. Replies nest as the same type.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.util.List;

/**
 * 商品评论
 */
public class GoodsCommentDto extends BaseDto {
    private String content;
    private String descprition; // 商品描述
    private Integer goodsId;
    private String goodsName;
    private Integer id;
    private String mainUrl;
    /**
     * Replies nest as GoodsCommentDto, so a walk over them must allow for further replies and for
     * a null list.
     */
    private List<GoodsCommentDto> replys; // 回复
    /**
     * This primitive boolean starts false and is the only field that can be changed.
     */
    private boolean select;

    public String getContent() {
        return content;
    }

    public String getDescprition() {
        return descprition;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public Integer getId() {
        return id;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public List<GoodsCommentDto> getReplys() {
        return replys;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
