/*
 * Invite page for the logged-in user. It shows the avatar and nickname from the stored account,
 * then fetches the invite rules and the user's invite statistics in two separate requests, and
 * opens a share QR-code screen when the share area is tapped. onCreate starts the login flow and
 * closes the page at once when no one is logged in, so the later methods can rely on user being
 * set. A successful statistics reply also writes the returned invite code back into the stored
 * account, and the share tap checks that code.
 */
package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.UserInviteDto;
import com.talviren.ixnetix.rpc.response.InviteRuleResponse;
import com.talviren.ixnetix.rpc.response.UserInviteInfoResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class InviteSpreadActivity extends BaseActivity {
    private ImageView backButton;
    private CircleImageView avatarImage;
    private TextView nicknameText;
    private TextView inviteCodeText;
    private TextView alreadyNumberText;
    private TextView allNumberText;
    private TextView rewardText;
    private TextView inviteRuleText;
    private TextView rewardRuleText;
    private LinearLayout shareLayout;

    /**
     * Read from the stored account in onCreate, and set for the whole life of the page once the
     * login check has passed.
     */
    private UserDto user;

    /**
     * 设置点击分享的监听
     */
    private void setShareClick() {
        // If an account is logged in but has an empty invite code, it is logged out and nothing is
        // shared. Otherwise a login is forced, and the share screen opens with type 4 and the user
        // object in its parameter map.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountAppUtil.isLogin()) {
                    String inviteCode = AccountAppUtil.getToken().getInviteCode();
                    if (inviteCode == null || TextUtils.isEmpty(inviteCode)) {
                        AccountAppUtil.logout();
                        return;
                    }
                }
                AccountAppUtil.forceGetLoginUser(InviteSpreadActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto userDto) {
                        if (userDto != null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("ERWEIMA_TYPE", 4);
                            map.put("USERINFO", userDto);
                            MeAppUtil.openShareQrCode(InviteSpreadActivity.this, map);
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示邀请规则
     */
    private void showRules(String rules) {
        // The rules arrive as one string. "###" separates the invite rules from the reward rules,
        // and each single "#" becomes a line break, so "a#b###c" shows "a", "b" on two lines and
        // then "c". Any other number of sections leaves both texts unchanged.
        String[] array = rules.split("###");
        if (array.length == 2) {
            String inviteRule = array[0];
            String rewardRule = array[1];
            String inviteRuleFinal = inviteRule.replaceAll("#", "\n");
            String rewardRuleFinal = rewardRule.replaceAll("#", "\n");
            inviteRuleText.setText(inviteRuleFinal);
            rewardRuleText.setText(rewardRuleFinal);
        }
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        // Each field is set only when present, so missing values keep the layout's placeholders.
        if (user.getHeadImgUrl() != null) {
            Glide.with(this).load(user.getHeadImgUrl()).into(avatarImage);
        }
        if (user.getNickName() != null) {
            nicknameText.setText(String.valueOf(user.getNickName()));
        }
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.activity_login_iv_back);
        avatarImage = (CircleImageView) this.findViewById(R.id.activity_invite_spread_civ_userimg);
        nicknameText = (TextView) this.findViewById(R.id.activity_invite_spread_tv_nickname);
        inviteCodeText = (TextView) this.findViewById(R.id.activity_invite_spread_tv_invitecode);
        alreadyNumberText = (TextView) this.findViewById(R.id.activity_invite_spread_tv_already_number);
        allNumberText = (TextView) this.findViewById(R.id.activity_invite_spread_tv_all_number);
        rewardText = (TextView) this.findViewById(R.id.activity_invite_spread_tv_reward);
        inviteRuleText = (TextView) this.findViewById(R.id.activity_invite_spread_tv_houtoinvite_rule);
        rewardRuleText = (TextView) this.findViewById(R.id.activity_invite_spread_tv_houtoreward_rule);
        shareLayout = (LinearLayout) this.findViewById(R.id.activity_invite_spread_ll_share);
    }

    /**
     * The two requests do not depend on each other, and their replies may arrive in either order.
     */
    private void loadData() {
        loadInviteRule();
        loadInviteInfo();
    }

    private void loadInviteInfo() {
        UserHttpHelper.getInstance(this).getUserInviteInfo(user.getToken(), new BaseHttpCallBack<UserInviteInfoResponse>(UserInviteInfoResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UserInviteInfoResponse response) {
                super.onResultSuccess(rawResponse, response);
                UserInviteDto userInviteDto = response.getData();
                // The invite code is saved into the stored account so that the share tap finds it
                // and does not log the user out.
                if (userInviteDto.getInviteCode() != null) {
                    inviteCodeText.setText(String.valueOf(userInviteDto.getInviteCode()));
                    //先取出用户对象，更新邀请码
                    if (AccountAppUtil.isLogin()) {
                        // getToken returns the stored UserDto. It is updated in place and then
                        // saved through MeAppUtil.
                        UserDto userDto = AccountAppUtil.getToken();
                        userDto.setInviteCode(userInviteDto.getInviteCode());
                        MeAppUtil.updateUserDto(InviteSpreadActivity.this, userDto);
                    }
                }

                // Each statistic is shown only when the server sends it; otherwise the layout text
                // stays.
                if (userInviteDto.getInviteCount() != null) {
                    alreadyNumberText.setText(String.valueOf(userInviteDto.getInviteCount()));
                }
                if (userInviteDto.getNextCondition() != null) {
                    allNumberText.setText(String.valueOf(userInviteDto.getNextCondition()));
                }
                if (userInviteDto.getInviteAward() != null) {
                    // The reward text uses the same "#" line-break convention as the rules.
                    String rewards = userInviteDto.getInviteAward().replaceAll("#", "\n");
                    rewardText.setText(rewards);
                }
            }
        });
    }

    private void loadInviteRule() {
        UserHttpHelper.getInstance(this).getInviteRule(new BaseHttpCallBack<InviteRuleResponse>(InviteRuleResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, InviteRuleResponse response) {
                super.onResultSuccess(rawResponse, response);
                // This assumes every successful reply carries a data object; only its value is
                // checked for null.
                String rules = response.getData().getValue();
                if (rules != null) {
                    showRules(rules);
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initViews();
        // The empty callback only starts the login flow. This page finishes regardless, so after
        // logging in the user has to open it again.
        if (!AccountAppUtil.isLogin()) {
            AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
                @Override
                public void onAppResult(UserDto userDto) {
                }
            });
            this.finish();
            return;
        } else {
            user = AccountAppUtil.getToken();
            showUserInfo();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadData();
        setShareClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the two bitmaps held in the global Temporary fields when this page is destroyed.
        Temporary.firstBitmap = null;
        Temporary.secondBitmap = null;
    }
}
