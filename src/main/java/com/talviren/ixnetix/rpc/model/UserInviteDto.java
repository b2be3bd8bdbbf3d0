/*
 * Summarises a user's invitations: the code to share, the reward text, how many friends have been
 * invited, and how many more are needed to move up. It is a plain bean with no logic.
 */
package com.talviren.ixnetix.rpc.model;

/**
 * 邀请好友
 */
public class UserInviteDto {
    /**
     * A free-form String, not a number, so it is shown as written rather than used in
     * calculations.
     */
    private String inviteAward; // 邀请奖励
    private String inviteCode; // 邀请码
    private Integer inviteCount; // 已邀请好友数量
    /**
     * Stored independently of inviteCount, so nothing here updates it when that count changes.
     */
    private Integer nextCondition; // 再邀请几个好友可以升级

    public String getInviteAward() {
        return inviteAward;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public Integer getInviteCount() {
        return inviteCount;
    }

    public Integer getNextCondition() {
        return nextCondition;
    }

    public void setInviteAward(String inviteAward) {
        this.inviteAward = inviteAward;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteCount(Integer inviteCount) {
        this.inviteCount = inviteCount;
    }

    public void setNextCondition(Integer nextCondition) {
        this.nextCondition = nextCondition;
    }
}
