/*
 * Adds to BaseResponse a data field holding the cart as a concrete ArrayList of CartShopDto
 * entries.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.CartShopDto;

import java.util.ArrayList;

public class GetShoppingTrolleyResponse extends BaseResponse {
    private ArrayList<CartShopDto> data;

    public ArrayList<CartShopDto> getData() {
        return data;
    }
}
