/*
 * Its data field is a plain Object, so callers must cast or inspect it themselves.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;

public class GeneralResponse extends BaseResponse {
    private Object data;

    public Object getData() {
        return data;
    }
}
