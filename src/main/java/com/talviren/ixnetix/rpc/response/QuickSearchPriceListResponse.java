/*
 * Response type whose data is an ArrayList of GoodsQuickSearchDto; getData hands back that same
 * list, or null if nothing ever filled it.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.GoodsQuickSearchDto;

import java.util.ArrayList;

public class QuickSearchPriceListResponse extends BaseResponse {
    private ArrayList<GoodsQuickSearchDto> data;

    public ArrayList<GoodsQuickSearchDto> getData() {
        return data;
    }
}
