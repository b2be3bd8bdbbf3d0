/*
 * Adds to BaseResponse a data field holding a list of ColumnAppraisalDetailDto entries, where
 * AllpeopleidentifyInfoResponse holds only one.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;

import java.util.List;

public class AppraisalListResponse extends BaseResponse {
    private List<ColumnAppraisalDetailDto> data;

    public List<ColumnAppraisalDetailDto> getData() {
        return data;
    }
}
