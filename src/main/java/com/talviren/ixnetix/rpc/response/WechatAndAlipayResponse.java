/*
 * Response type carrying one WechatPayDto in data; getData returns it, null while unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.WechatPayDto;

public class WechatAndAlipayResponse extends BaseResponse {
    private WechatPayDto data;

    public WechatPayDto getData() {
        return data;
    }
}
