/*
 * Holds one comment together with the post it belongs to (post id, title, content and video image)
 * and a selection flag. Unlike the other models here, it does not extend BaseDto.
 */
package com.talviren.ixnetix.rpc.model;

/**
 * 我的帖子评论实体类
 */
public class MyForumCommentDto {
    private String commentContent;
    private String content;
    private Integer forumId;
    private String title;
    private String videoImg;
    /**
     * Starts false and is read through getSelect and written through setSelect, so code that looks
     * up bean properties by name sees this property as select.
     */
    private boolean isSelect = false;

    public String getCommentContent() {
        return commentContent;
    }

    public String getContent() {
        return content;
    }

    public Integer getForumId() {
        return forumId;
    }

    public boolean getSelect() {
        return isSelect;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setForumId(Integer forumId) {
        this.forumId = forumId;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }
}
