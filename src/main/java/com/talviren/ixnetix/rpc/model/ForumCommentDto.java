/*
 * Holds one comment on a post or video, with its author's id, name and avatar, its time, text,
 * like state and reply count.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 帖子/视频评论
 */
public class ForumCommentDto extends BaseDto {
    /**
     * The time stays a String here and is not parsed.
     */
    private String addTime;
    /**
     * This counts the replies under the comment; likes are counted in likesCount.
     */
    private Integer commentCount; // 回复数量
    private Integer commentId;
    private String content;
    private Integer forumId;
    private String headImgUrl;
    /**
     * Only isLikes and likesCount have setters. When the like state changes on a held object,
     * update both so the shown count matches the flag.
     */
    private Integer isLikes;
    private Integer likesCount;
    private String nickName;
    private Integer userId;

    public String getAddTime() {
        return addTime;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Integer getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public Integer getForumId() {
        return forumId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public Integer getIsLikes() {
        return isLikes;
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

    public void setIsLikes(Integer isLikes) {
        this.isLikes = isLikes;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }
}
