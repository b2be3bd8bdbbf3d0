/*
 * Adds to BaseResponse a data field holding one post or video as ForumInfoDto.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;

public class ColumnInfoResponse extends BaseResponse {
    private ForumInfoDto data;

    public ForumInfoDto getData() {
        return data;
    }
}
