/*
 * Second registration screen: it takes the phone number and invite code passed in by the previous
 * screen, lets the user type a password twice with a show/hide toggle on each field, and submits
 * the registration once both entries match and have at least six characters. onCreate inflates the
 * layout, then binds views, reads the extras and wires listeners, in that order, because the later
 * steps use the bound views. Text watchers on both password fields keep the submit button enabled
 * only while both fields are non-empty, while the length and match checks wait for the tap. A
 * successful server reply closes the screen.
 */
package com.talviren.ixnetix.account.activitys;

import android.content.Intent;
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
import com.talviren.ixnetix.rpc.response.RegisterResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.util.ToastUtil;

public class RegisterSetpsdActivity extends BaseActivity {

    private ImageView backIcon;
    /**
     * 注册手机号text
     */
    private TextView accountText;
    /**
     * 输入密码edittext
     */
    private EditText passwordEdit;
    /**
     * 再输入密码edittext
     */
    private EditText confirmPasswordEdit;
    /**
     * 提交按钮text
     */
    private TextView submitButton;
    /**
     * 密码可视图片
     */
    private ImageView passwordEyeIcon;
    /**
     * 确认密码可视图片
     */
    private ImageView confirmEyeIcon;
    private ImageView helpIcon;
    private TextView lengthTip;

    private TextView agreementLink;


    /**
     * Starts false, so the first tap on the confirmation eye icon makes that field's text visible.
     */
    private boolean confirmVisible = false;
    /**
     * 接收注册信息
     */
    private String phoneNumber;
    /**
     * Filled from the INVITE_CODE extra and passed unchanged to the register call; it may be null.
     */
    private String inviteCode;
    /**
     * 控制密码是否可见
     */
    private boolean passwordVisible = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before bindViews, because findViewById looks the views up in
        // it.
        setContentView(R.layout.activtyi_register_setpsd);
        // Order matters: readIntentExtras writes into accountText and setListeners attaches to
        // every bound view, so both need bindViews to have run first.
        this.bindViews();
        this.readIntentExtras();
        this.setListeners();
    }

    private void setListeners() {
        // Opens the agreement screen on top of this one, and this activity stays on the back stack
        // underneath.
        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterSetpsdActivity.this, UserAgreeActivity.class));
            }
        });

        //返回按钮
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterSetpsdActivity.this.finish();
            }
        });
        //点击可视按钮监听,密码是否可见
        passwordEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips passwordVisible, switches the input type between masked and
                // visible password and swaps the eye icon to match. For example, from the initial
                // false one tap shows the text with the open-eye icon, and a second tap masks it
                // again.
                if (passwordVisible) {
                    passwordVisible = !passwordVisible;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    //若为可见状态,则更换图片
                    passwordEyeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
                } else {
                    passwordVisible = !passwordVisible;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEyeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
                }
            }
        });

        //点击可视按钮监听,confirm密码是否可见
        confirmEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the first field, but with its own flag, so the two fields are
                // shown or hidden independently.
                if (confirmVisible) {
                    confirmVisible = !confirmVisible;
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    //若为可见状态,则更换图片
                    confirmEyeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
                } else {
                    confirmVisible = !confirmVisible;
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmEyeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
                // Both fields are read again here because together they decide the button state;
                // trimming means input made only of spaces counts as empty.
                String password = passwordEdit.getText().toString().trim();
                String password_confirm = confirmPasswordEdit.getText().toString().trim();
                // The length hint follows only the first field: for "abc" it is shown, and for
                // "abcdef" it is hidden.
                if (password.length() < 6) {
                    lengthTip.setVisibility(View.VISIBLE);
                } else {
                    lengthTip.setVisibility(View.GONE);
                }
                // While either field is empty the button is greyed and disabled, and the early
                // return keeps the enabling lines below from running.
                if (password.equals("") || password_confirm.equals("")) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                    submitButton.setEnabled(false);
                    return;
                }
                submitButton.setBackgroundColor(getResources().getColor(R.color.white));
                submitButton.setEnabled(true);
            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
                // Repeats the button logic of the first field's watcher, so typing in either field
                // updates the button; this watcher does not touch the length hint.
                String password = passwordEdit.getText().toString().trim();
                String password_confirm = confirmPasswordEdit.getText().toString().trim();
                if (password.equals("") || password_confirm.equals("")) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.white));
                    submitButton.setEnabled(true);
                }
            }
        });
        //完成注册
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both trimmed entries need at least six characters, and length is checked before
                // equality. So "abc"/"abc" shows the length toast, while "abcdef"/"abcdeg" shows
                // the mismatch toast.
                String passWord = passwordEdit.getText().toString().trim();
                String validPassWord = confirmPasswordEdit.getText().toString().trim();
                if (passWord.length() < 6 || validPassWord.length() < 6) {
                    ToastUtil.show(getApplicationContext(), "密码最少6位");
                } else {
                    if (passWord.equals(validPassWord)) {
                        // Only the MD5 digest of the password is sent, and the phone number fills
                        // both the account and the nickname arguments.
                        register(phoneNumber, Md5Utils.md5(passWord), phoneNumber);
                    } else {
                        ToastUtil.show(getApplicationContext(), "密码不一致");
                    }
                }
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoginHelp(RegisterSetpsdActivity.this);
            }
        });
    }

    /**
     * 注册
     */
    private void register(String phone, String pwd, String nickname) {
        // Sends the registration through the shared UserHttpHelper instance together with the
        // invite code from the intent. The callback is tied to this activity and parses the reply
        // as a RegisterResponse.
        UserHttpHelper.getInstance(this).register(phone, pwd, nickname, null, null, null, 1, inviteCode, new BaseHttpCallBack<RegisterResponse>(RegisterResponse.class, this) {
            @Override
            public void onResultFail(Object rawResponse, RegisterResponse rpcResponse) {
                // On failure the server's report text is shown and the screen stays open, so the
                // user can change the entries and submit again.
                ToastUtil.show(getApplicationContext(), rpcResponse.getReport());
            }

            @Override
            public void onResultSuccess(Object rawResponse, RegisterResponse rpcResponse) {
                ToastUtil.show(getApplicationContext(), "注册成功");
                // Closing on success returns to whichever screen started this one; nothing is
                // stored locally here.
                finish();
            }
        });
    }


    /**
     * 读取其他Activity传过来的值
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.phoneNumber = intent.getStringExtra("REGISTER_PHONENUMBER");
        this.inviteCode = intent.getStringExtra("INVITE_CODE");
        // The account label is overwritten only when a non-empty number arrived; otherwise it
        // keeps its layout text.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            accountText.setText(phoneNumber);
        }
    }

    private void bindViews() {
        backIcon = (ImageView) findViewById(R.id.activity_register_steppsd_iv_back);
        accountText = (TextView) findViewById(R.id.activity_register_setpsd_tv_account);
        passwordEdit = (EditText) findViewById(R.id.activity_register_setpsd_et_psd);
        confirmPasswordEdit = (EditText) findViewById(R.id.activity_register_setpsd_et_psdconfig);
        submitButton = (TextView) findViewById(R.id.activity_register_setpsd_tv_submit);
        passwordEyeIcon = (ImageView) findViewById(R.id.activity_register_setpsd_iv_eyepsd);
        confirmEyeIcon = (ImageView) findViewById(R.id.activity_register_setpsd_iv_eyeconfig);
        helpIcon = (ImageView) findViewById(R.id.activity_register_steppsd_iv_help);
        lengthTip = (TextView) findViewById(R.id.activity_register_steppsd_lenthtip);

        agreementLink = (TextView) findViewById(R.id.activity_register_setpsd_tv_useragreement);

    }

}
