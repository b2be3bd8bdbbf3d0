/*
 * Adds to BaseResponse a data field holding one OrderDto; OrderListResponse holds a list of these.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.OrderDto;

public class OrderDetailResponse extends BaseResponse {
    private OrderDto data;

    public OrderDto getData() {
        return data;
    }
}
