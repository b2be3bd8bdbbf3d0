/*
 * Runs the first step of sign-up: the user enters a phone number, requests an SMS code, types it
 * in, and may add an invite code. Text watchers enable the next button only while phone and code
 * are both filled. They enable the send-code button only when the phone is filled and no countdown
 * is running, which is marked by countdownSeconds being 60. A successful code request starts a
 * one-second countdown driven by handler and countdownRunnable. On next, a non-blank invite code
 * is verified first, then the phone code; after that succeeds, the data moves to
 * RegisterSetpsdActivity and this screen finishes.
 */
package com.talviren.ixnetix.account.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.account.R;
import com.talviren.ixnetix.account.utils.UiUtil;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;

public class RegisterActivity extends BaseActivity {
    private TextView nextButton;  //下一步
    private EditText phoneEdit, verifyCodeEdit, inviteCodeEdit;  //手机号  验证码  邀请码
    private TextView sendCodeButton;  //验证倒计时，——可以重发验证码
    private TextView verifyTimeView;
    private ImageView helpView;
    private TextView needHelpView;
    /**
     * Seconds left before another code may be requested; 60 also marks the idle state that the
     * phone watcher checks, so the countdown must restore it to 60 when it ends.
     */
    private int countdownSeconds = 60;
    /**
     * Used only to post and cancel countdownRunnable; the callback returns false, so any message
     * would fall through to the Handler's own handling. Created during field initialisation, it
     * binds to the thread that builds the activity, so the runnable runs there and may update
     * views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    /**
     * Each run decrements first, then shows the value and reposts itself after 1000 ms until the
     * value reaches -1. Trace: run 1 shows 59, run 60 shows 0, run 61 reaches -1, hides the timer
     * and resets to 60, so the count spans about 60 s. At the end, send is re-enabled only if the
     * phone field is not blank; otherwise the phone watcher enables it once text appears. An
     * exception is logged, and since it skips postDelayed, the countdown stops there.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                countdownSeconds--;
                sendCodeButton.setEnabled(false);
                verifyTimeView.setText(countdownSeconds + "");
                verifyTimeView.setVisibility(View.VISIBLE);
                sendCodeButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                if (countdownSeconds == -1) {
                    if (!phoneEdit.getText().toString().trim().equals("")) {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    verifyTimeView.setVisibility(View.INVISIBLE);
                    countdownSeconds = 60;
                } else {
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception e) {
                Log.e("RegisterActivity", e.toString());
            }
        }
    };

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are re-read, so the next-button rule matches the code field's
                // watcher whichever field changed.
                String phoneNumber = phoneEdit.getText().toString().trim();
                String verifyCode = verifyCodeEdit.getText().toString().trim();
                if (phoneNumber.equals("") || verifyCode.equals("")) {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.white));
                }
                // Send-code is allowed only while idle; during a countdown the counter is below
                // 60, so typing a number never re-enables the button mid-count.
                if (!phoneNumber.equals("") && countdownSeconds == 60) {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                }

            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = phoneEdit.getText().toString().trim();
                String verifyCode = verifyCodeEdit.getText().toString().trim();
                if (phoneNumber.equals("") || verifyCode.equals("")) {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //响应下一步按钮点击事件
                final String phoneNumber = phoneEdit.getText().toString().trim();
                final String smsCode = verifyCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.show(getApplicationContext(), "请输入手机号!");
                } else if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.show(getApplicationContext(), "请输入验证码！");
                } else {
                    // The invite code is optional; only a non-blank one is checked before the
                    // phone code.
                    final String inviteCode = inviteCodeEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(inviteCode)) {
                        UserHttpHelper.getInstance(RegisterActivity.this).verifyInviteCode(inviteCode, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, RegisterActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                super.onResultSuccess(rawResponse, result);
                                // Only a result code of 0 goes on to phone-code verification; for
                                // any other code this handler makes no further call.
                                if (result.getCode() == 0) {
                                    UserHttpHelper.getInstance(RegisterActivity.this).verifyPhoneCode(phoneNumber, smsCode, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, RegisterActivity.this) {

                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                            // The invite field is read again when this reply
                                            // arrives, so the value forwarded is whatever the
                                            // field holds at that moment.
                                            Intent intent = new Intent(RegisterActivity.this, RegisterSetpsdActivity.class);
                                            intent.putExtra("REGISTER_PHONENUMBER", phoneNumber);
                                            String inviteCode = inviteCodeEdit.getText().toString().trim();
                                            if (!TextUtils.isEmpty(inviteCode))
                                                intent.putExtra("INVITE_CODE", inviteCode);
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onResultFail(Object rawResponse, GeneralResponse result) {
                                            ToastUtil.show(getApplicationContext(), result.getReport());
                                        }
                                    });

                                }
                            }
                        });
                    } else {
                        UserHttpHelper.getInstance(RegisterActivity.this).verifyPhoneCode(phoneNumber, smsCode, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, RegisterActivity.this) {

                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                // Same hand-off as the invite path: the phone number goes under
                                // "REGISTER_PHONENUMBER" and, when typed, the invite code under
                                // "INVITE_CODE".
                                Intent intent = new Intent(RegisterActivity.this, RegisterSetpsdActivity.class);
                                intent.putExtra("REGISTER_PHONENUMBER", phoneNumber);
                                String inviteCode = inviteCodeEdit.getText().toString().trim();
                                if (!TextUtils.isEmpty(inviteCode)) intent.putExtra("INVITE_CODE", inviteCode);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onResultFail(Object rawResponse, GeneralResponse result) {
                                ToastUtil.show(getApplicationContext(), result.getReport());
                            }
                        });
                    }
                }

            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //响应验证按钮点击事件
                String phoneNumber = phoneEdit.getText().toString().trim();
                // No check is made here; the button's enabled state, set by the phone watcher and
                // the countdown, decides whether this can be reached.
                requestVerifyCode(phoneNumber);
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoginHelp(RegisterActivity.this);
            }
        });
        needHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoginHelp(RegisterActivity.this);
            }
        });
    }

    /**
     * Only a successful request starts the countdown. removeCallbacks first drops any queued tick,
     * so a second success cannot leave two countdowns running at once and double the decrement
     * rate.
     */
    private void requestVerifyCode(final String phoneNumber) {
        //请求短信验证码，注册时传0
        UserHttpHelper.getInstance(this).sendVerificationCode(phoneNumber, 0, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, RegisterActivity.this) {
            @Override
            public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                ToastUtil.show(getApplicationContext(), result.getReport());
                handler.removeCallbacks(countdownRunnable);
                handler.post(countdownRunnable);
            }

            @Override
            public void onResultFail(Object rawResponse, GeneralResponse result) {
                ToastUtil.show(getApplicationContext(), result.getReport());
            }

        });
    }

    private void bindViews() {
        // Kept as a local because only its click listener needs it.
        ImageView backButton = (ImageView) findViewById(R.id.activity_register_iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton = (TextView) findViewById(R.id.activity_register_tv_next);
        phoneEdit = (EditText) findViewById(R.id.activity_register_et_phonenumber);
        verifyCodeEdit = (EditText) findViewById(R.id.activity_register_et_verify_code);
        sendCodeButton = (TextView) findViewById(R.id.activity_register_tv_verify);
        verifyTimeView = (TextView) findViewById(R.id.activity_register_tv_verify_time);
        helpView = (ImageView) findViewById(R.id.activity_register_iv_help);
        needHelpView = (TextView) findViewById(R.id.activity_register_tv_needhelp);
        inviteCodeEdit = (EditText) findViewById(R.id.activity_register_et_invite_code);
    }

    /**
     * Dropping any pending tick stops the countdown from updating this activity's views after it
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // bindViews fills the fields that bindListeners uses, so it must run first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtyi_register);
        bindViews();
        bindListeners();
    }
}
