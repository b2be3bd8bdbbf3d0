/*
 * Response type carrying one WaitProcessDto in data; getData returns it, null while unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.WaitProcessDto;

public class WaitProcessResponse extends BaseResponse {
    private WaitProcessDto data;

    public WaitProcessDto getData() {
        return data;
    }
}
