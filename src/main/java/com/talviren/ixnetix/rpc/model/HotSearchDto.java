/*
 * Carries one hot search term as a single name.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 热门搜索
 */
public class HotSearchDto extends BaseDto {
    private String name;

    public String getName() {
        return name;
    }
}
