/*
 * Response type whose data is a single String, returned as is by getData.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;

public class UpLoadImgResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
