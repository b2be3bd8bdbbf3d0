/*
 * Holds one post or video with its author, counters, like, collect and follow flags, and its body.
 * For a post the body is JSON in content; for a video there are separate video fields. Only the
 * counters, the like flag and the selected flag can be changed after the object is filled.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 帖子/视频
 */
public class ForumInfoDto extends BaseDto {
    private String addTime;
    private Integer commentCount;
    /**
     * Parse this into ColumnContentDto entries before showing it; as a raw String it is only JSON
     * text.
     */
    private String content; // 图文内容, ColumnContentDto 列表的 JSON
    private Integer forumId;
    private String headImgUrl;
    private Integer isCollect;
    private Integer isFans; // 1 已关注作者
    /**
     * The value 2 marks not liked, not 0, and an unfilled Integer is null. Test for 1 explicitly.
     */
    private Integer isLikes; // 1 已点赞, 2 未点赞
    private Integer likesCount;
    private String nickName;
    /**
     * This is a primitive boolean, so it starts false, while the Integer flags above start null.
     */
    private boolean selected;
    private String title;
    /**
     * Pick which fields to render from this value: content for type 1, and videoUrl and videoImg
     * where present.
     */
    private Integer type; // 1 帖子, 2 视频
    private Integer userId;
    private String videoImg;
    private String videoUrl;
    private Integer viewCount;

    public String getAddTime() {
        return addTime;
    }

    public Integer getCommentCount() {
        return commentCount;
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

    public Integer getIsCollect() {
        return isCollect;
    }

    public Integer getIsFans() {
        return isFans;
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

    public boolean getSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    /**
     * commentCount, isLikes, likesCount, selected and viewCount are the only writable fields. None
     * of these setters touches another field.
     */
    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setIsLikes(Integer isLikes) {
        this.isLikes = isLikes;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }
}
