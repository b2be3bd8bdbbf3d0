/*
 * Server reply describing the latest app version and some feature switches, exposed through
 * getters only. The numeric codes are boxed Integers, so a field missing from the reply reads as
 * null and must be checked before unboxing.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 版本信息
 */
public class AppVersionDto extends BaseDto {
    private String detailSuffix;
    private String forumSuffix;
    private String goodsSuffix;
    private Integer isInvite; // 1 显示邀请入口
    private String shopSuffix;
    private Integer switchQRCode; // 1 使用服务端二维码
    /**
     * Compare the code null-safely, e.g. Integer.valueOf(2).equals(getType()) for a forced update.
     */
    private Integer type; // 1 可选更新, 2 强制更新
    private Integer versionNo; // 版本号
    private String versionUrl; // 安装包下载地址
    private String videoSuffix;

    public String getDetailSuffix() {
        return detailSuffix;
    }

    public String getForumSuffix() {
        return forumSuffix;
    }

    public String getGoodsSuffix() {
        return goodsSuffix;
    }

    public Integer getIsInvite() {
        return isInvite;
    }

    public String getShopSuffix() {
        return shopSuffix;
    }

    public Integer getSwitchQRCode() {
        return switchQRCode;
    }

    public Integer getType() {
        return type;
    }

    public Integer getVersionNo() {
        return versionNo;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public String getVideoSuffix() {
        return videoSuffix;
    }
}
