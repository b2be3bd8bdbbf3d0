package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * Links a URL to an appraisal, with its own id and a numeric type code whose values are not
 * defined in this class.
 */
public class AppraisalUrlDto extends BaseDto {

    private Integer appraisalUrlId;

    /**
     * Integer code with no constants here, so callers must agree on its values.
     */
    private Integer type;

    private Integer appraisalId;

    private String url;

    public Integer getAppraisalId() {
        return appraisalId;
    }

    public Integer getAppraisalUrlId() {
        return appraisalUrlId;
    }

    public Integer getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAppraisalId(Integer appraisalId) {
        this.appraisalId = appraisalId;
    }

    public void setAppraisalUrlId(Integer appraisalUrlId) {
        this.appraisalUrlId = appraisalUrlId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
