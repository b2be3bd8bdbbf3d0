/*
 * Adds to BaseResponse a data field holding one MyColumnDto; it is null until filled.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.MyColumnDto;

public class MyColumnResponse extends BaseResponse {
    private MyColumnDto data;

    public MyColumnDto getData() {
        return data;
    }
}
