/*
 * Response type whose data is one OrderRefundDto; getData returns it, null while unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.OrderRefundDto;

public class ReturnDetailResponse extends BaseResponse {
    private OrderRefundDto data;

    public OrderRefundDto getData() {
        return data;
    }
}
