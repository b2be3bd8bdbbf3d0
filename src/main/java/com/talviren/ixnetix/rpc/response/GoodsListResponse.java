/*
 * Adds to BaseResponse a data field holding a concrete ArrayList of GoodsDto entries, or null.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.GoodsDto;

import java.util.ArrayList;

public class GoodsListResponse extends BaseResponse {
    private ArrayList<GoodsDto> data;

    public ArrayList<GoodsDto> getData() {
        return data;
    }
}
