/*
 * Adds to BaseResponse a data field holding one SysPropertyDto; it is null until filled.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.SysPropertyDto;

public class InviteRuleResponse extends BaseResponse {
    private SysPropertyDto data;

    public SysPropertyDto getData() {
        return data;
    }
}
