/*
 * Adds to BaseResponse a data field holding every column category, each with its columns.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ForumColumnTypeDto;

import java.util.List;

public class AllColumnResponse extends BaseResponse {
    private List<ForumColumnTypeDto> data;

    public List<ForumColumnTypeDto> getData() {
        return data;
    }
}
