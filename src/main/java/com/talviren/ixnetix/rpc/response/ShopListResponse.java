/*
 * Response type holding an ArrayList of ShopDto in data; getData returns that list itself, not a
 * copy.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ShopDto;

import java.util.ArrayList;

public class ShopListResponse extends BaseResponse {
    private ArrayList<ShopDto> data;

    public ArrayList<ShopDto> getData() {
        return data;
    }
}
