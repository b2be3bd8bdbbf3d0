/*
 * Describes one column by id, name and cover image URL; ForumColumnTypeDto groups these into
 * categories.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 专栏
 */
public class ForumColumnDto extends BaseDto {
    private Integer columnId;
    private String coverImgUrl;
    private String name;

    public Integer getColumnId() {
        return columnId;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getName() {
        return name;
    }
}
