/*
 * One home-page banner: its image and title, plus the business type and id that decide where a tap
 * leads. The class has getters only.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 首页轮播图
 */
public class BannerIndexDto extends BaseDto {
    private Integer businessId; // 跳转业务id
    private Integer businessType; // 跳转业务类型
    private String imgUrl;
    private String title;

    public Integer getBusinessId() {
        return businessId;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }
}
