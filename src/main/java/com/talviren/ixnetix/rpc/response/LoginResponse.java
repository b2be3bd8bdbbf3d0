/*
 * Adds to BaseResponse a data field holding one UserDto, the same shape as GetUserInfoResponse.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.UserDto;

public class LoginResponse extends BaseResponse {
    private UserDto data;

    public UserDto getData() {
        return data;
    }
}
