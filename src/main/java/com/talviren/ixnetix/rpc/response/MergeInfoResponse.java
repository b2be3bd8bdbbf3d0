/*
 * Adds to BaseResponse a data field holding one MergeDto describing both merge accounts.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.MergeDto;

public class MergeInfoResponse extends BaseResponse {
    private MergeDto data;

    public MergeDto getData() {
        return data;
    }
}
