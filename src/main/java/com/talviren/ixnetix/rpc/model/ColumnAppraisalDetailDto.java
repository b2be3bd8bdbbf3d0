/*
 * Full detail of one appraisal post: the question with its images and bounty, the poster, the true
 * and false vote totals, and the viewer's own like, collect and selection state. Counters and
 * flags are boxed, so absent values read as null. Setters exist only for the collect flag, the
 * like flag, the like count and selected. This lets a screen update its copy after a like or
 * collect without reloading. The vote totals, comment count and view count stay as received.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.util.List;

/**
 * 全民鉴定详情
 */
public class ColumnAppraisalDetailDto extends BaseDto {
    private Integer appraisalId;
    private Double bonus; // 悬赏金额
    private Integer commentCount;
    private String content;
    private String endTime;
    private String headImgUrl;
    private List<String> headImgUrls; // 参与者头像
    private List<AppraisalImgDto> imgDtos;
    private Integer isCollect;
    private Integer isLikes;
    private Integer likesCount;
    private String nickName;
    /**
     * A plain boolean, so unlike the boxed fields it is false until set.
     */
    private boolean selected;
    private Integer status; // 1 进行中, 2 已结束
    private String title;
    private Integer truthCount; // 认为真的人数
    private Integer untruthCount; // 认为假的人数
    private Integer viewCount;

    public Integer getAppraisalId() {
        return appraisalId;
    }

    public Double getBonus() {
        return bonus;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public List<String> getHeadImgUrls() {
        return headImgUrls;
    }

    public List<AppraisalImgDto> getImgDtos() {
        return imgDtos;
    }

    public Integer getIsCollect() {
        return isCollect;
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

    public Integer getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTruthCount() {
        return truthCount;
    }

    public Integer getUntruthCount() {
        return untruthCount;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsLikes(Integer isLikes) {
        this.isLikes = isLikes;
    }

    /**
     * Keep in step with setIsLikes so the count matches the flag: after a like, 5 becomes 6.
     */
    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
