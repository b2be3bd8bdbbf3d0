/*
 * Lets the user set a new password for the phone number handed over by the launching screen.
 * onCreate runs bindViews to find the widgets, loadPhoneNumber to read the number from the intent,
 * and bindListeners to wire the text watchers, eye toggles, help links and submit button. The two
 * watchers keep submit enabled only while both fields hold non-blank text, and the first field's
 * watcher also drives the minimum-length tip. On submit, both entries must be at least six
 * characters and equal; the entry is then MD5-hashed and sent through submitNewPassword, which
 * finishes the screen on success.
 */
package com.talviren.ixnetix.account.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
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
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.util.ToastUtil;

public class NewPsdActivity extends BaseActivity {

    private ImageView backButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView submitButton;
    private ImageView passwordEyeView, confirmEyeView;
    private ImageView helpView;
    private TextView needHelpView, lengthTipView;
    /**
     * Read once in onCreate from the "PHONENUMBER" extra; getStringExtra yields null when the
     * extra is absent, and that value is passed to the request as is.
     */
    private String phoneNumber;
    /**
     * Whether each field currently shows plain text; both start false, so the first click on an
     * eye reveals its field, and each later click flips the flag.
     */
    private boolean passwordVisible = false, confirmVisible = false;

    private void loadPhoneNumber() {
        phoneNumber = getIntent().getStringExtra("PHONENUMBER");
    }

    /**
     * newPassword arrives already hashed by the submit handler. Disabling the button in onStarted
     * and re-enabling it in onHttpFinish keeps a second tap from sending another request while one
     * is pending. On success the server's report is toasted and the screen closes; on failure only
     * the report is shown, so the user can retry.
     */
    private void submitNewPassword(String phone, String newPassword) {
        UserHttpHelper.getInstance(this).resetPassword(phone, newPassword, new
                BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
                    @Override
                    public void onStarted() {
                        super.onStarted();
                        submitButton.setEnabled(false);
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        submitButton.setEnabled(true);
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                        ToastUtil.show(getApplicationContext(), result.getReport());
                        finish();
                    }

                    @Override
                    public void onResultFail(Object rawResponse, GeneralResponse result) {
                        ToastUtil.show(getApplicationContext(), result.getReport());
                    }


                });
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回按钮响应
                finish();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //输入前确认执行该方法
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入过程中执行该方法
                Log.e("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
                // Both fields are re-read from the views rather than from s, so the same check
                // runs whichever field changed; trimming makes a field of only spaces count as
                // empty.
                String pwdPass = passwordEdit.getText().toString().trim();
                String pwdConfig = confirmPasswordEdit.getText().toString().trim();
                // The tip depends on the first field alone, for example "abc12" (5 chars) shows it
                // and "abc123" hides it.
                if (pwdPass.length() < 6) {
                    lengthTipView.setVisibility(View.VISIBLE);
                } else {
                    lengthTipView.setVisibility(View.GONE);
                }
                // The button is enabled on non-empty input, not on valid input; length and
                // equality are checked again on click.
                if (pwdPass.equals("") || pwdConfig.equals("")) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.white));
                    submitButton.setEnabled(true);
                }
            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //输入前确认执行该方法
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入过程中执行该方法
                Log.e("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
                // Same button rule as the first field's watcher, but the length tip is left alone
                // here, so it reflects only the first field.
                String pwdPass = passwordEdit.getText().toString().trim();
                String pwdConfig = confirmPasswordEdit.getText().toString().trim();
                if (pwdPass.equals("") || pwdConfig.equals("")) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.white));
                    submitButton.setEnabled(true);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is what gets checked and hashed, so outer spaces neither count
                // toward the minimum nor break equality. Example: "12345" and "12345" get the
                // length toast, "123456" and "123457" get the mismatch toast, and "123456" twice
                // is submitted.
                String pwdPass = passwordEdit.getText().toString().trim();
                String pwdConfig = confirmPasswordEdit.getText().toString().trim();
                //响应提交按钮点击事件
                if (pwdPass.length() < 6 || pwdConfig.length() < 6) {
                    ToastUtil.show(getApplicationContext(), "密码至少为6位");
                } else {
                    // Reached only when both entries have at least six characters; the MD5 of the
                    // first entry is what goes to the server.
                    if (!pwdPass.equals(pwdConfig)) {
                        ToastUtil.show(getApplicationContext(), "密码不一致");
                    } else {
                        //新密码提交服务器
                        submitNewPassword(phoneNumber, Md5Utils.md5(pwdPass));
                    }
                }
            }
        });

        passwordEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and switches the input type between masked and visible
                // password, with the icon following: eye_close when masked, eye_open when shown.
                if (passwordVisible) {
                    passwordVisible = !passwordVisible;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEyeView.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
                } else {
                    passwordVisible = !passwordVisible;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEyeView.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
                }
            }
        });

        // Same toggle for the confirm field, using its own flag so the two fields are revealed
        // independently.
        confirmEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmVisible) {
                    confirmVisible = !confirmVisible;
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmEyeView.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
                } else {
                    confirmVisible = !confirmVisible;
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmEyeView.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
                }
            }
        });
        // Both help views open the same help screen through UiUtil.
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoginHelp(NewPsdActivity.this);
            }
        });
        needHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoginHelp(NewPsdActivity.this);
            }
        });
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.activity_newpsd_iv_back);
        passwordEdit = (EditText) findViewById(R.id.activity_newpsd_et_psd);
        confirmPasswordEdit = (EditText) findViewById(R.id.activity_newpsd_et_psdconfig);
        submitButton = (TextView) findViewById(R.id.activity_newpsd_tv_submit);
        passwordEyeView = (ImageView) findViewById(R.id.activity_newpsd_iv_eyepsd);
        confirmEyeView = (ImageView) findViewById(R.id.activity_newpsd_iv_eyeconfig);
        helpView = (ImageView) findViewById(R.id.activity_newpsd_iv_help);
        needHelpView = (TextView) findViewById(R.id.activity_newpsd_tv_needhelp);
        lengthTipView = (TextView) findViewById(R.id.activity_newpsd_lenthtip);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before bindListeners, which attaches listeners to the fields it
        // fills.
        setContentView(R.layout.activtyi_new_psd);
        bindViews();
        loadPhoneNumber();
        bindListeners();
    }
}
