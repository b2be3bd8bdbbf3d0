/*
 * Lets a user who forgot the password confirm a phone number by SMS code before choosing a new
 * one. The verify button requests a code and, on success, starts a countdown on handler. The next
 * button checks the code with the server and, on success, opens NewPsdActivity with the number and
 * closes this screen. The countdown field is 60 while no countdown runs, and the phone watcher
 * uses that value to decide whether the verify button may be pressed.
 */
package com.talviren.ixnetix.account.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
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

/**
 * 说明:忘记密码界面
 */
public class ForgetPsdActivity extends BaseActivity {

    private ImageView helpIcon;//帮助
    private TextView needHelpText;//帮助

    private TextView nextButton;//下一步
    private TextView verifyButton;//获取验证码

    private EditText phoneNumberEdit;//重置密码手机号
    private EditText verifyCodeEdit;//验证码输入框

    //验证码
    private TextView verifyTimeText;//验证码等待时间
    /**
     * Seconds left before another code can be requested, where 60 means idle; countdownRunnable
     * lowers it each tick and sets it back to 60 at the end.
     */
    private int countdown = 60;

    /**
     * Used only to post and cancel countdownRunnable; its callback handles no messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtyi_forget_psdr);
        // initViews must run before setListeners, because the listeners are attached to views that
        // initViews looks up.
        initViews();
        setListeners();

    }

    private void setListeners(){
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read afresh rather than using s, since the next button depends
                // on both of them.
                String phoneNumber = phoneNumberEdit.getText().toString().trim();
                String smsCode = verifyCodeEdit.getText().toString().trim();
                if(phoneNumber.equals("")||smsCode.equals("")){
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                }else{
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // The verify button is enabled only with a phone number and no countdown running,
                // so editing the number during a countdown cannot re-enable it early.
                if(!phoneNumber.equals("" )&& countdown == 60) {
                    verifyButton.setEnabled(true);
                    verifyButton.setBackgroundColor(getResources().getColor(R.color.white));
                }else{
                    verifyButton.setEnabled(false);
                    verifyButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                }
            }
        });

        // Applies the same next-button rule as the phone watcher, so editing either field updates
        // it; this watcher leaves the verify button alone.
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = phoneNumberEdit.getText().toString().trim();
                String smsCode = verifyCodeEdit.getText().toString().trim();
                if(phoneNumber.equals("")||smsCode.equals("")){
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                }else{
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneNumberEdit.getText().toString().trim();
                String smsCode = verifyCodeEdit.getText().toString().trim();
                checkVerifyCode(phoneNumber,smsCode);
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneNumberEdit.getText().toString().trim();
                sendVerifyCode(phoneNumber);
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoginHelp(ForgetPsdActivity.this);
            }
        });

        needHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoginHelp(ForgetPsdActivity.this);
            }
        });

    }


    /**
     * 发送验证码
     */
    private void sendVerifyCode(String phoneNumber) {

        UserHttpHelper.getInstance(this).
                sendVerificationCode(phoneNumber, 1, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
                    @Override
                    public void onResultFail(Object rawResponse, GeneralResponse obj) {
                        ToastUtil.show(getApplicationContext(),obj.getReport());
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse obj) {
                        ToastUtil.show(getApplicationContext(),obj.getReport());
                        // Removing before posting keeps a single countdown chain; two chains would
                        // each decrement the count, so it would drop twice per second.
                        handler.removeCallbacks(countdownRunnable);
                        handler.post(countdownRunnable);

                    }
                });
    }


    /**
     * 验证
     * @param phoneNumber
     * @param verifyCode
     */
    private void checkVerifyCode(final String phoneNumber, String verifyCode){
        UserHttpHelper.getInstance(this).
                verifyPhoneCode(phoneNumber, verifyCode, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
                    @Override
                    public void onResultFail(Object rawResponse, GeneralResponse obj) {
                        ToastUtil.show(getApplicationContext(),obj.getReport());
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse obj) {
                            // Only the phone number is passed on, as PHONENUMBER, and finishing
                            // closes this screen once the new one starts.
                            Intent intent = new Intent(ForgetPsdActivity.this,NewPsdActivity.class);
                            intent.putExtra("PHONENUMBER",phoneNumber);
                            startActivity(intent);
                            finish();

                    }
                });
    }


    private void initViews() {
        findViewById(R.id.activity_forgetpsd_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton= (TextView) findViewById(R.id.activity_forgetpsd_tv_next);


        phoneNumberEdit = (EditText) findViewById(R.id.activity_forgetpsd_et_phonenumber);
        verifyCodeEdit = (EditText) findViewById(R.id.activity_forgetpsd_et_verify_code);
        verifyButton = (TextView) findViewById(R.id.activity_forgetpsd_tv_verify);
        verifyTimeText = (TextView) findViewById(R.id.activity_forgetpsd_tv_verify_time);

        helpIcon = (ImageView) findViewById(R.id.activity_forgetpsd_iv_help);
        needHelpText = (TextView) findViewById(R.id.activity_forgetpsd_tv_needhelp);
    }

    /**
     * 验证码获取计时器
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            // An exception in a tick is logged and, because postDelayed is then skipped, ends the
            // chain.
            try{
                // Tracing from 60: the first tick shows 59 and the sixtieth shows 0. The
                // sixty-first, about 60 seconds after the first, reaches -1 and resets instead of
                // showing a value.
                --countdown;
                verifyButton.setEnabled(false);
                verifyTimeText.setText(countdown+"");
                verifyTimeText.setVisibility(View.VISIBLE);
                verifyButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                if(countdown == -1){
                    // The button comes back only if a phone number is still entered; otherwise the
                    // phone watcher enables it on the next edit, now that countdown is 60.
                    if(!phoneNumberEdit.getText().toString().trim().equals("")) {
                        verifyButton.setEnabled(true);
                        verifyButton.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                    verifyTimeText.setVisibility(View.INVISIBLE);
                    countdown = 60;
                    return;
                }
                // Re-posts itself every second; the chain stops only through the -1 return or
                // removeCallbacks.
                handler.postDelayed(this,1000);
            }catch (Exception e){
                Log.e("RegisterActivity",e.toString());
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending tick so the runnable does not update this screen's views after it is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
    }
}
