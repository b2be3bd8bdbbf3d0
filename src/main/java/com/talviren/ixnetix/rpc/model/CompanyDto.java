/*
 * Carries one courier company as an id and a name; neither can be set through this class.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 快递公司
 */
public class CompanyDto extends BaseDto {
    private Integer companyId;
    private String name;

    public Integer getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }
}
