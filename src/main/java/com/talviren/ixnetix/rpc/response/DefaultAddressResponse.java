/*
 * Adds to BaseResponse a data field holding one UserAddressDto; it is null until filled.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.UserAddressDto;

public class DefaultAddressResponse extends BaseResponse {
    private UserAddressDto data;

    public UserAddressDto getData() {
        return data;
    }
}
