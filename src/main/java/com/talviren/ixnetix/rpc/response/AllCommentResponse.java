/*
 * Adds to BaseResponse a data field holding goods comments, each with its nested replies.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.GoodsCommentDto;

import java.util.List;

public class AllCommentResponse extends BaseResponse {
    private List<GoodsCommentDto> data;

    public List<GoodsCommentDto> getData() {
        return data;
    }
}
