/*
 * Adds to BaseResponse a data field holding a single ColumnAppraisalDetailDto rather than a list.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;

public class AllpeopleidentifyInfoResponse extends BaseResponse {
    private ColumnAppraisalDetailDto data;

    public ColumnAppraisalDetailDto getData() {
        return data;
    }
}
