/*
 * Holds one official appraisal detail: its id, a user id, an opinion text, a status code and the
 * list of AppraisalUrlDto entries attached to it. Every accessor reads or writes a field without
 * checking or copying it.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.util.List;

public class OfficialAppraisalDetailDto extends BaseDto {
    private Integer appraisalDetailId;
    /**
     * The list is shared by reference with whoever set it. It stays null, not empty, until
     * setAppraisalUrlDtos is called.
     */
    private List<AppraisalUrlDto> appraisalUrlDtos;
    private String opinion;
    /**
     * The meaning of the status code is not defined here; the value is passed through unchanged
     * and may be null.
     */
    private Integer status;
    private Integer userId;

    public Integer getAppraisalDetailId() {
        return appraisalDetailId;
    }

    public List<AppraisalUrlDto> getAppraisalUrlDtos() {
        return appraisalUrlDtos;
    }

    public String getOpinion() {
        return opinion;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setAppraisalDetailId(Integer appraisalDetailId) {
        this.appraisalDetailId = appraisalDetailId;
    }

    public void setAppraisalUrlDtos(List<AppraisalUrlDto> appraisalUrlDtos) {
        this.appraisalUrlDtos = appraisalUrlDtos;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
