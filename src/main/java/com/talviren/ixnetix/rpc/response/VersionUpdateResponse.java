/*
 * Response type carrying one AppVersionDto in data; getData returns it, null while unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.AppVersionDto;

public class VersionUpdateResponse extends BaseResponse {
    private AppVersionDto data;

    public AppVersionDto getData() {
        return data;
    }
}
