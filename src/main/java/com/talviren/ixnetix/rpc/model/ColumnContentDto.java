/*
 * Holds one block of content that is either a reason title, a text passage or a picture, as marked
 * by type. Lists of these blocks travel as JSON in ForumInfoDto.content and OrderRefundDto.reason.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 图文内容(一段文字或一张图片)
 */
public class ColumnContentDto extends BaseDto {
    /**
     * The text goes here and the picture URL goes in imgUrl; type tells which of the two to read.
     */
    private String content;
    private String imgUrl;
    private Integer type; // 0 原因标题, 1 文字, 2 图片

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
