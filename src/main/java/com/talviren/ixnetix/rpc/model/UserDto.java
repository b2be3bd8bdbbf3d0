/*
 * Holds a user's profile, counters, flags, membership data and token, and is stored through xUtils
 * as a row of table l_user. Each field maps to its own column; the column names carry a leading
 * underscore, except the key column id. The only value this class fills in itself is isFollow,
 * which starts at 2. Every other boxed field reads null until it is set or loaded, and no method
 * derives one field from another.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "l_user")
public class UserDto extends BaseDto {
    /**
     * A boxed Integer, like the other counters, so a profile that lacks it reads null and must be
     * checked before unboxing.
     */
    @Column(name = "_appraisalCount")
    private Integer appraisalCount; // （APP）鉴定次数
    @Column(name = "_authType")
    private Integer authType; // 认证类型
    @Column(name = "_bgImgUrl")
    private String bgImgUrl; // 背景图URL
    @Column(name = "_collectCount")
    private Integer collectCount; // 收藏数量
    @Column(name = "_contact")
    private String contact; // 卖家联系方式
    @Column(name = "_creditLevel")
    private Integer creditLevel; // 用户信用等级
    @Column(name = "_email")
    private String email; // （APP）邮箱
    @Column(name = "_extStatus")
    private Integer extStatus; // （APP）认证状态

    @Column(name = "_fansCount")
    private Integer fansCount; // 粉丝数量

    @Column(name = "_gender")
    private Integer gender; // 性别
    @Column(name = "_headImgUrl")
    private String headImgUrl;
    /**
     * autoGen is false, so the database does not assign this key: it has to be set before saving,
     * or rows with the default 0 collide on the same id.
     */
    @Column(autoGen = false, isId = true, name = "id")
    private int id;
    @Column(name = "_inviteCode")
    private String inviteCode; // 用户唯一邀请码
    /**
     * A numeric flag rather than a boolean, like isLoginPwd and isPayPwd. The values it takes are
     * not defined in this class.
     */
    @Column(name = "_isHasColumn")
    private Integer isHasColumn; // 是否有专栏
    /**
     * Starts at 2 instead of null, so a newly built user reports 2 until a setter or a loaded row
     * replaces it.
     */
    @Column(name = "_isFollow")
    private Integer isFollow = 2; // 是否关注
    @Column(name = "_isLoginPwd")
    private Integer isLoginPwd; // 是否存在登录密码
    @Column(name = "_isPayPwd")
    private Integer isPayPwd; // 是否存在支付密码
    @Column(name = "_level")
    private Integer level; // 级别
    @Column(name = "_nickName")
    private String nickName;
    @Column(name = "_phone")
    private String phone; // 电话
    @Column(name = "_signature")
    private String signature; // （APP）个性签名
    /**
     * Stored in the _token column with the rest of the profile, so it remains in the saved row
     * until that row is updated or removed.
     */
    @Column(name = "_token")
    private String token; // token令牌
    @Column(name = "_userAddress")
    private String userAddress; // 用户所在地
    /**
     * A boxed id separate from the primitive key id, and nothing here copies one into the other.
     */
    @Column(name = "_userId")
    private Integer userId;
    @Column(name = "_vipLevel")
    private Integer vipLevel; // 会员级别
    /**
     * Set separately from vipLevel and not computed from it, so the two can disagree when only one
     * of them is updated.
     */
    @Column(name = "_vipLevelDesc")
    private String vipLevelDesc; // vipLevel对应的描述
    @Column(name = "_vipStatus")
    private Integer vipStatus;// 用户会员状态

    public Integer getAppraisalCount() {
        return appraisalCount;
    }

    public Integer getAuthType() {
        return authType;
    }

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public Integer getCollectCount() {
        return collectCount;
    }

    public String getContact() {
        return contact;
    }

    public Integer getCreditLevel() {
        return creditLevel;
    }

    public String getEmail() {
        return email;
    }

    public Integer getExtStatus() {
        return extStatus;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public Integer getGender() {
        return gender;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public Integer getIsFollow() {
        return isFollow;
    }

    public Integer getIsHasColumn() {
        return isHasColumn;
    }

    public Integer getIsLoginPwd() {
        return isLoginPwd;
    }

    public Integer getIsPayPwd() {
        return isPayPwd;
    }

    public Integer getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public String getVipLevelDesc() {
        return vipLevelDesc;
    }

    public Integer getVipStatus() {
        return vipStatus;
    }

    public void setAppraisalCount(Integer appraisalCount) {
        this.appraisalCount = appraisalCount;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public void setCollectCount(Integer collectCount) {
        this.collectCount = collectCount;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCreditLevel(Integer creditLevel) {
        this.creditLevel = creditLevel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtStatus(Integer extStatus) {
        this.extStatus = extStatus;
    }

    public void setFansCount(Integer fansCount) {
        this.fansCount = fansCount;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Accepts null, which replaces the default 2.
     */
    public void setIsFollow(Integer isFollow) {
        this.isFollow = isFollow;
    }

    public void setIsHasColumn(Integer isHasColumn) {
        this.isHasColumn = isHasColumn;
    }

    public void setIsLoginPwd(Integer isLoginPwd) {
        this.isLoginPwd = isLoginPwd;
    }

    public void setIsPayPwd(Integer isPayPwd) {
        this.isPayPwd = isPayPwd;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setVipLevelDesc(String vipLevelDesc) {
        this.vipLevelDesc = vipLevelDesc;
    }

    public void setVipStatus(Integer vipStatus) {
        this.vipStatus = vipStatus;
    }
}
