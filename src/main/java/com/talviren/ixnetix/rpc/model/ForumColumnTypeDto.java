/*
 * Holds one column category, its name and id, and the columns it contains.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.util.List;

/**
 * 专栏分类
 */
public class ForumColumnTypeDto extends BaseDto {
    /**
     * This is null until it is filled, so check it before iterating.
     */
    private List<ForumColumnDto> forumColumnList;
    private String name;
    private Integer typeId;

    public List<ForumColumnDto> getForumColumnList() {
        return forumColumnList;
    }

    public String getName() {
        return name;
    }

    public Integer getTypeId() {
        return typeId;
    }
}
