/*
 * Response type whose data is a list of PointGoodsDto; getData returns that list, null while
 * unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.PointGoodsDto;

import java.util.List;

public class PointstoreListResponse extends BaseResponse {
    private List<PointGoodsDto> data;

    public List<PointGoodsDto> getData() {
        return data;
    }
}
