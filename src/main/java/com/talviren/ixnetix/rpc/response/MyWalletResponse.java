/*
 * Adds to BaseResponse a data field holding one WalletDto summary, or null.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.WalletDto;

public class MyWalletResponse extends BaseResponse {
    private WalletDto data;

    public WalletDto getData() {
        return data;
    }
}
