/*
 * Response type whose data is an ArrayList of GoodsCategoryDto; getData returns the field
 * directly, so callers share any change to the list.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;

import java.util.ArrayList;

public class SortListResponse extends BaseResponse {
    private ArrayList<GoodsCategoryDto> data;

    public ArrayList<GoodsCategoryDto> getData() {
        return data;
    }
}
