/*
 * Adds to BaseResponse a data field holding the courier companies as CompanyDto entries.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.CompanyDto;

import java.util.List;

public class CompanyListResponse extends BaseResponse {
    private List<CompanyDto> data;

    public List<CompanyDto> getData() {
        return data;
    }
}
