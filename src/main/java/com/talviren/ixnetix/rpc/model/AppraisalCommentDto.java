/*
 * One comment on an appraisal post, with the commenter's name and avatar, the like state and the
 * verdict. Only the like flag has a setter, so a screen can flip it locally after liking or
 * unliking; likesCount has no setter.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 全民鉴定评论
 */
public class AppraisalCommentDto extends BaseDto {
    private Integer commentId;
    private String content;
    private String headImgUrl;
    private Integer isLikes; // 1 已点赞, 2 未点赞
    private Integer isWinner; // 1 获奖
    private Integer likesCount;
    private String nickName;
    private Integer userId;
    private Integer viewpoint; // 1 真, 2 假

    public Integer getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public Integer getIsLikes() {
        return isLikes;
    }

    public Integer getIsWinner() {
        return isWinner;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public String getNickName() {
        return nickName;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getViewpoint() {
        return viewpoint;
    }

    /**
     * Takes the 1/2 codes of isLikes, e.g. 1 after a like.
     */
    public void setIsLikes(Integer isLikes) {
        this.isLikes = isLikes;
    }
}
