/*
 * Response type carrying one ShareDto in data; getData returns it, null while unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ShareDto;

public class ShareDataResponse extends BaseResponse {
    private ShareDto data;

    public ShareDto getData() {
        return data;
    }
}
