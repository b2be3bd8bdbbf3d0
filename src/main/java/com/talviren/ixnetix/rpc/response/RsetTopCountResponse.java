/*
 * Response whose data is a boxed Integer; getData may return null, and unboxing a null throws.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;

public class RsetTopCountResponse extends BaseResponse {
    private Integer data;

    public Integer getData() {
        return data;
    }
}
