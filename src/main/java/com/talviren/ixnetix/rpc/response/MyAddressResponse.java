/*
 * Adds to BaseResponse a data field holding the user's addresses as a concrete ArrayList of
 * UserAddressDto.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.UserAddressDto;

import java.util.ArrayList;

public class MyAddressResponse extends BaseResponse {
    private ArrayList<UserAddressDto> data;

    public ArrayList<UserAddressDto> getData() {
        return data;
    }
}
