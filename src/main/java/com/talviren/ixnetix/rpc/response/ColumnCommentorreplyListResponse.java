/*
 * Adds to BaseResponse a data field holding post or video comments as ForumCommentDto entries.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ForumCommentDto;

import java.util.List;

public class ColumnCommentorreplyListResponse extends BaseResponse {
    private List<ForumCommentDto> data;

    public List<ForumCommentDto> getData() {
        return data;
    }
}
