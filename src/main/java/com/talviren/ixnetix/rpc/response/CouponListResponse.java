/*
 * Adds to BaseResponse a data field holding a list of UserCouponDto entries; it may be null.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.UserCouponDto;

import java.util.List;

public class CouponListResponse extends BaseResponse {
    private List<UserCouponDto> data;

    public List<UserCouponDto> getData() {
        return data;
    }
}
