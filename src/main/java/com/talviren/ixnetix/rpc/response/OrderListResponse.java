/*
 * Adds to BaseResponse a data field holding a list of OrderDto entries; check it for null before
 * iterating.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.OrderDto;

import java.util.List;

public class OrderListResponse extends BaseResponse {
    private List<OrderDto> data;

    public List<OrderDto> getData() {
        return data;
    }
}
