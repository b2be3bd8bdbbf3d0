/*
 * Holds one goods category node with its id, name, image and sort key, and nested child categories
 * that form a tree.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.util.List;

/**
 * 商品分类
 */
public class GoodsCategoryDto extends BaseDto {
    private Integer categoryId;
    /**
     * Children use this same type, so the tree can nest to any depth. When recursing, treat both
     * null and empty as a leaf.
     */
    private List<GoodsCategoryDto> childList;
    private String imgUrl;
    private String name;
    /**
     * Nothing here orders by this key; it is an Integer and may be null.
     */
    private Integer sort;

    public Integer getCategoryId() {
        return categoryId;
    }

    public List<GoodsCategoryDto> getChildList() {
        return childList;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public Integer getSort() {
        return sort;
    }
}
