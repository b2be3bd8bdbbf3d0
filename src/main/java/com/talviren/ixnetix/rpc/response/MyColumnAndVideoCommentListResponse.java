/*
 * Adds to BaseResponse a data field holding a list of MyForumCommentDto entries; it may be null.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.MyForumCommentDto;

import java.util.List;

public class MyColumnAndVideoCommentListResponse extends BaseResponse {
    private List<MyForumCommentDto> data;

    public List<MyForumCommentDto> getData() {
        return data;
    }
}
