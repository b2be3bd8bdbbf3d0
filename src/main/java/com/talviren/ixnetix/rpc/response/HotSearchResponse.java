/*
 * Adds to BaseResponse a data field holding the hot search terms as a concrete ArrayList.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.HotSearchDto;

import java.util.ArrayList;

public class HotSearchResponse extends BaseResponse {
    private ArrayList<HotSearchDto> data;

    public ArrayList<HotSearchDto> getData() {
        return data;
    }
}
