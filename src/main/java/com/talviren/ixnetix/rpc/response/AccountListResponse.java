/*
 * Adds to BaseResponse a data field holding the account statement lines as UserBalanceDto entries.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.UserBalanceDto;

import java.util.List;

public class AccountListResponse extends BaseResponse {
    private List<UserBalanceDto> data;

    public List<UserBalanceDto> getData() {
        return data;
    }
}
