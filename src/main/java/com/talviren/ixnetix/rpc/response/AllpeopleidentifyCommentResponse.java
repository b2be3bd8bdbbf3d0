/*
 * Adds to BaseResponse a data field holding a list of AppraisalCommentDto entries; it may be null.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.AppraisalCommentDto;

import java.util.List;

public class AllpeopleidentifyCommentResponse extends BaseResponse {
    private List<AppraisalCommentDto> data;

    public List<AppraisalCommentDto> getData() {
        return data;
    }
}
