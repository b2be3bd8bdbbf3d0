/*
 * Adds to BaseResponse a data field holding a list of BannerIndexDto entries; it may be null.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.BannerIndexDto;

import java.util.List;

public class HomeBannerResponse extends BaseResponse {
    private List<BannerIndexDto> data;

    public List<BannerIndexDto> getData() {
        return data;
    }
}
