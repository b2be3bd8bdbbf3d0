/*
 * Adds to BaseResponse a data field holding the top GoodsCategoryDto nodes, each possibly with
 * children.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;

import java.util.List;

public class HotMallResponse extends BaseResponse {
    private List<GoodsCategoryDto> data;

    public List<GoodsCategoryDto> getData() {
        return data;
    }
}
