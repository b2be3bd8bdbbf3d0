/*
 * Shows the account settings screen and keeps its rows in step with the logged-in user. onCreate
 * binds the views, registers a local receiver for "INFO_CHANGE", loads the user and then attaches
 * the click listeners. refreshUserInfo hides the account rows when nobody is logged in; otherwise
 * it fetches the user and updates the labels on the UI thread. The screen reloads the user after
 * any activity it started for a result returns, and whenever an "INFO_CHANGE" broadcast arrives,
 * which reaches refreshUserInfo through a handler message of 1. onDestroy removes the receiver
 * that onCreate registered.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.util.ToastUtil;

/**
 * 设置页面
 */
public class SettingActivity extends Activity {

    /**
     * 退出登录布局
     */
    private LinearLayout logoutLayout;

    /**
     * 绑定手机
     */
    private RelativeLayout bindPhoneLayout;

    /**
     * 修改密码布局
     */
    private RelativeLayout changePasswordLayout;

    /**
     * 锁定手机
     */
    private TextView lockedPhoneText;


    /**
     * Pay-password row; hidden together with the other account rows when no user is logged in.
     */
    private RelativeLayout payPasswordLayout;
    private TextView bindPhoneText;


    private TextView changePasswordText;
    private TextView payPasswordText;

    private RelativeLayout commitOpinionLayout;

    private RelativeLayout aboutUsLayout;

    /**
     * Set from the loaded user's phone in refreshUserInfo; the bind-phone listener reads it to
     * send TYPE 1 (bind) or TYPE 2 (change). Stays false until a user has loaded.
     */
    private boolean phoneBound = false;

    /**
     * Latest non-null user returned by forceGetLoginUser. Both the refresh callback and the
     * broadcast receiver write it, and the click listeners read it.
     */
    private UserDto user;

    /**
     * Built during field initialisation with the looper of the thread creating the activity, so
     * the receiver's callback can hand work back to that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Only message 1 triggers a refresh. Returning false lets Handler's own handleMessage
            // run as well.
            if (msg.what == 1) {

                refreshUserInfo();
            }
            return false;
        }

    });

    /**
     * When logged out, hides four rows and returns without fetching. Otherwise forces a user fetch
     * whose callback may run off the UI thread, so view updates are posted through runOnUiThread.
     */
    private void refreshUserInfo() {

        if (!AccountAppUtil.isLogin()) {

            logoutLayout.setVisibility(View.GONE);
            bindPhoneLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            payPasswordLayout.setVisibility(View.GONE);

            return;
        }


        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(final UserDto model) {

                // A null result leaves both the stored user and the views unchanged.
                if (model != null) {
                    user = model;
                    SettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            logoutLayout.setVisibility(View.VISIBLE);
                            bindPhoneLayout.setVisibility(View.VISIBLE);
                            changePasswordLayout.setVisibility(View.VISIBLE);

                            // Only a null phone counts as unbound; an empty string is shown as a
                            // bound number.
                            if (user.getPhone() == null) {
                                phoneBound = false;
                                lockedPhoneText.setText("未绑定手机");
                                bindPhoneText.setText("绑定手机");

                            } else {
                                phoneBound = true;
                                lockedPhoneText.setText(user.getPhone());
                                bindPhoneText.setText("修改绑定手机");
                            }

                            // A null or 2 value offers "set" and any other value offers "modify";
                            // for example, 1 shows "修改登录密码".
                            if (user.getIsLoginPwd() == null) {
                                changePasswordText.setText("设置登录密码");
                            } else {

                                //未设置密码
                                if (user.getIsLoginPwd() == 2) {
                                    changePasswordText.setText("设置登录密码");
                                } else {
                                    changePasswordText.setText("修改登录密码");
                                }

                            }


                            // Same rule as the login password: null or 2 means not set yet.
                            if (user.getIsPayPwd() == null) {
                                payPasswordText.setText("设置支付密码");
                            } else {

                                //未设置密码
                                if (user.getIsPayPwd() == 2) {
                                    payPasswordText.setText("设置支付密码");
                                } else {
                                    payPasswordText.setText("修改支付密码");
                                }
                            }
                        }
                    });

                }
            }
        });


    }

    private void bindClickListeners() {

        //退出登陆按钮监听事件
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs out through the shared account helper first, then the local logout shows a
                // toast and closes this screen.
                AccountAppUtil.logout();
                logout();
            }
        });


        //修改密码
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the user's phone directly rather than phoneBound, because password
                // changes go through phone verification.
                if (user.getPhone() == null) {
                    ToastUtil.show(SettingActivity.this.getApplicationContext(), "请先绑定手机号");

                } else {

                    Intent intent = new Intent(SettingActivity.this, MeVerifyPhoneActivity.class);
                    // TYPE 5 tells the verification screen the flow is a login-password change.
                    intent.putExtra("TYPE", 5);
                    startActivity(intent);
                }

            }
        });


        //修改绑定手机
        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, ChangOrBandPhoneActivity.class);
                // The token always goes along. Unbound users get TYPE 1; bound users get TYPE 2
                // plus their current phone.
                intent.putExtra("TOKEN", user.getToken());

                if (!phoneBound) {
                    intent.putExtra("TYPE", 1);
                } else {
                    intent.putExtra("TYPE", 2);
                    intent.putExtra("PHONE", user.getPhone());
                }

                // Request code 1007 is not checked on return; onActivityResult refreshes for any
                // result.
                SettingActivity.this.startActivityForResult(intent, 1007);

            }
        });


        payPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (user.getPhone() == null) {

                    ToastUtil.show(SettingActivity.this.getApplicationContext(), "请先绑定手机号");
                } else {


                    Intent intent = new Intent(SettingActivity.this, MeVerifyPhoneActivity.class);
                    // TYPE 2 marks the pay-password flow. PURPUSE is 1 (set) for null or 2 and 2
                    // (modify) for 1; any other value sends no PURPUSE extra.
                    intent.putExtra("TYPE", 2);

                    if (user.getIsPayPwd() == null || user.getIsPayPwd() == 2) {
                        //设置支付密码
                        intent.putExtra("PURPUSE", 1);

                    } else if (user.getIsPayPwd() == 1) {
                        //修改支付密码
                        intent.putExtra("PURPUSE", 2);
                    }

                    startActivity(intent);
                }

            }
        });


        //用户反馈
        commitOpinionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingActivity.this, CommitOpinionActivity.class);
                startActivity(intent);
            }
        });

        //关于我们
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent);

            }
        });


    }

    private void logout() {
        ToastUtil.show(this.getApplicationContext(), "退出成功");
        this.finish();
    }

    private void bindViews() {
        // Must run after setContentView, since every id is looked up in the activity_setting
        // layout.
        logoutLayout = (LinearLayout) findViewById(R.id.activity_setting_ll_logout);
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_locked_phone);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_change_psd);
        lockedPhoneText = (TextView) findViewById(R.id.activity_userset_tv_locked_phone);
        payPasswordLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_change_paypsd);
        bindPhoneText = (TextView) findViewById(R.id.activity_userset_tv_bandphone);
        changePasswordText = (TextView) findViewById(R.id.activity_userset_tv_change_psd);
        payPasswordText = (TextView) findViewById(R.id.activity_userset_tv_change_paypsd);
        commitOpinionLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_commit_opinion);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_aboutus);

    }

    /**
     * On "INFO_CHANGE", fetches the user again, stores it and posts message 1 so the refresh runs
     * on the handler's thread. refreshUserInfo then fetches once more itself.
     */
    private class InfoChangeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("INFO_CHANGE".equals(intent.getAction())) {

                AccountAppUtil.forceGetLoginUser(SettingActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto obj) {

                        if (obj != null) {
                            user = obj;
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        }
    }

    private LocalBroadcastManager localBroadcastManager;

    private InfoChangeReciever infoChangeReceiver;


    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process, filtered here
     * to the "INFO_CHANGE" action.
     */
    private void registerInfoChangeReceiver() {

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        infoChangeReceiver = new InfoChangeReciever();
        IntentFilter intentFilter = new IntentFilter("INFO_CHANGE");
        localBroadcastManager.registerReceiver(infoChangeReceiver, intentFilter);
    }


    /**
     * Every returning activity, whatever its request or result code, triggers a refresh, so bind
     * or password changes show up at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        refreshUserInfo();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        // Views must be bound before the receiver and the refresh, because both write to the view
        // fields. Listeners are attached last.
        bindViews();

        registerInfoChangeReceiver();

        refreshUserInfo();

        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is not left holding this
        // activity after it is destroyed.
        localBroadcastManager.unregisterReceiver(infoChangeReceiver);
        super.onDestroy();
    }
}
