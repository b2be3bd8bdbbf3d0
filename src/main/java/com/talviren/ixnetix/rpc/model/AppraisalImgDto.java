package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * Holds one image linked to an appraisal by appraisalId, with its URL and the time it was added.
 */
public class AppraisalImgDto extends BaseDto {
    private Integer appraisalId;

    /**
     * Kept as a String; no date parsing happens in this class.
     */
    private String addTime;

    private String imgUrl;

    public String getAddTime() {
        return addTime;
    }

    public Integer getAppraisalId() {
        return appraisalId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAppraisalId(Integer appraisalId) {
        this.appraisalId = appraisalId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
