/*
 * Adds to BaseResponse a data field holding a list of OfficialAppraisalDetailDto entries; it may
 * be null.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.OfficialAppraisalDetailDto;

import java.util.List;

public class MyIdentifyListResponse extends BaseResponse {
    private List<OfficialAppraisalDetailDto> data;

    public List<OfficialAppraisalDetailDto> getData() {
        return data;
    }
}
