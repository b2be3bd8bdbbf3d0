/*
 * Response type carrying one UserInviteDto in data; getData returns it, null while unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.UserInviteDto;

public class UserInviteInfoResponse extends BaseResponse {
    private UserInviteDto data;

    public UserInviteDto getData() {
        return data;
    }
}
