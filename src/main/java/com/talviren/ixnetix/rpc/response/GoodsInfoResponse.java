/*
 * Adds to BaseResponse a data field holding one GoodsDto with its full detail.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.GoodsDto;

public class GoodsInfoResponse extends BaseResponse {
    private GoodsDto data;

    public GoodsDto getData() {
        return data;
    }
}
