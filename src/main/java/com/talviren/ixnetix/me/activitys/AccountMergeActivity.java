/*
 * A screen that merges an account. It reads a phone number and password from the intent, asks the
 * server for merge details on that phone using the logged-in user's token, and shows both users'
 * nicknames and avatars. Tapping commit sends the merge with an MD5 of the password. On success it
 * shows a toast, logs out, asks for a fresh login and closes. onCreate finds the views before
 * starting the load and wiring the button, because both callbacks write into those views.
 */
package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.MergeDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.MergeInfoResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.util.ToastUtil;

public class AccountMergeActivity extends BaseActivity {

    /**
     * From the "PHONE" and "PSD" intent extras. Either is null if the extra is missing.
     */
    private String phone;
    private String password;

    /**
     * Null until getMergeUserInfo succeeds, so taps on commit before then do nothing.
     */
    private MergeDto mergeInfo;

    private ImageView fromHeadImage;
    private ImageView toHeadImage;

    private TextView fromNickName;
    private TextView toNickName;

    private TextView commitButton;

    private void setupCommitButton() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeInfo != null) {
                    // The onUserResult methods here carry no @Override. They run only because
                    // onAppResult casts its argument to UserDto and calls them.
                    AccountAppUtil.forceGetLoginUser(AccountMergeActivity.this, new OnAppResultCallback() {
                        public void onUserResult(UserDto userDto) {
                            if (userDto != null) {
                                // Only the MD5 of the password is sent. The plain value stays in
                                // the field.
                                UserHttpHelper.getInstance(AccountMergeActivity.this)
                                        .mergeAccount(userDto.getToken(), phone, Md5Utils.md5(password),
                                                new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, AccountMergeActivity.this) {
                                                    @Override
                                                    public void onResultSuccess(Object rawResponse, GeneralResponse responseLogin) {
                                                        super.onResultSuccess(rawResponse, responseLogin);
                                                        ToastUtil.show(getApplicationContext(), "合并账号成功，请重新登录");
                                                        // After logging out, forceGetLoginUser asks for a
                                                        // login again. Its result is ignored by the empty
                                                        // onUserResult, and finish runs right away without
                                                        // waiting for it.
                                                        AccountAppUtil.logout();
                                                        AccountAppUtil.forceGetLoginUser(AccountMergeActivity.this, new OnAppResultCallback() {
                                                            public void onUserResult(UserDto userDto) {
                                                            }

                                                            @Override
                                                            public void onAppResult(Object o) {
                                                                onUserResult((UserDto) o);
                                                            }
                                                        });
                                                        finish();
                                                    }
                                                });
                            }
                        }

                        @Override
                        public void onAppResult(Object o) {
                            onUserResult((UserDto) o);
                        }
                    });
                }
            }
        });
    }

    private void loadMergeInfo() {
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
            public void onUserResult(UserDto userDto) {
                if (userDto != null) {
                    UserHttpHelper.getInstance(AccountMergeActivity.this)
                            .getMergeUserInfo(userDto.getToken(), phone,
                                    new BaseHttpCallBack<MergeInfoResponse>(MergeInfoResponse.class, AccountMergeActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, MergeInfoResponse responseMergeInfo) {
                                            super.onResultSuccess(rawResponse, responseMergeInfo);
                                            // Stores the data for the commit guard and renders it
                                            // right away.
                                            mergeInfo = responseMergeInfo.getData();
                                            showMergeInfo();
                                        }
                                    });
                }
            }

            @Override
            public void onAppResult(Object o) {
                onUserResult((UserDto) o);
            }
        });
    }

    private void showMergeInfo() {
        // Each field is checked separately. A null value leaves that view as the layout set it.
        if (mergeInfo.getFromUserNickName() != null) {
            fromNickName.setText(mergeInfo.getFromUserNickName());
        }
        if (mergeInfo.getFromUserHeadImgUrl() != null) {
            Glide.with(this).load(mergeInfo.getFromUserHeadImgUrl()).into(fromHeadImage);
        }
        if (mergeInfo.getToUserNickName() != null) {
            toNickName.setText(mergeInfo.getToUserNickName());
        }
        if (mergeInfo.getToUserHeadImgUrl() != null) {
            Glide.with(this).load(mergeInfo.getToUserHeadImgUrl()).into(toHeadImage);
        }
    }

    private void initViews() {
        fromHeadImage = (ImageView) findViewById(R.id.activity_merge_img1);
        toHeadImage = (ImageView) findViewById(R.id.activity_merge_img2);

        fromNickName = (TextView) findViewById(R.id.activity_merge_nick1);
        toNickName = (TextView) findViewById(R.id.activity_merge_nick2);

        commitButton = (TextView) findViewById(R.id.activity_merge_tv_commit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_merge_account);

        phone = getIntent().getStringExtra("PHONE");
        password = getIntent().getStringExtra("PSD");

        initViews();

        loadMergeInfo();

        setupCommitButton();
    }
}
