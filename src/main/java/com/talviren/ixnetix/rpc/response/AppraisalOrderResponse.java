/*
 * Adds to BaseResponse a data field holding one AppraisalOrderInfoDto; it is null until filled.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.AppraisalOrderInfoDto;

public class AppraisalOrderResponse extends BaseResponse {
    private AppraisalOrderInfoDto data;

    public AppraisalOrderInfoDto getData() {
        return data;
    }
}
