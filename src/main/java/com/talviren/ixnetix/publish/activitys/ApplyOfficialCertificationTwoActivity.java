/*
 * Verifies the account phone by SMS before paying for official certification. initViews reads the
 * phone from the login token and closes the screen when it is missing. Get code sends a code and
 * starts MyTask on a Timer, which counts down in the shared countdown field and re-enables the
 * button at the end. Submit checks the shown phone and the typed code, verifies them, and then
 * calls payOrder with only an order type and finishes.
 */
package com.talviren.ixnetix.publish.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.ixnetix.publish.PublishAppUtil;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Second step of official certification: verifies an SMS code for the account's phone, then hands
 * order type "14" to PublishAppUtil.payOrder and closes.
 */
public class ApplyOfficialCertificationTwoActivity extends BaseActivity {
    private TextView phoneText;
    private EditText codeEdit;
    private TextView getCodeText;
    private TextView submitText;
    private TextView timeText;
    /**
     * Seconds left before get code is re-enabled; MyTask decrements it and resets it to 60.
     */
    private int countdown = 60;
    /**
     * Held so that MyTask and onDestroy can cancel the running Timer; MyTask sets it to null when
     * the countdown ends.
     */
    Timer timer;
    private String phone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_certification_two);
        // initViews must run before setListeners because the listeners are attached to the views
        // it looks up.
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks, so MyTask posts no updates after the activity is destroyed.
        if(timer!=null){
            timer.cancel();
        }
        super.onDestroy();
    }

    private void setListeners() {
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHttpHelper.getInstance(ApplyOfficialCertificationTwoActivity.this)
                        .sendVerificationCode(phone, 5, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,ApplyOfficialCertificationTwoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                ToastUtil.show(getApplicationContext(),"验证码已发送");
                                timeText.setVisibility(View.VISIBLE);
                                // The button stays disabled while the countdown runs, so it cannot
                                // be tapped again until MyTask re-enables it.
                                getCodeText.setEnabled(false);

                                // Each successful send creates and stores a new Timer whose first
                                // tick runs at once and then every 1000 ms.
                                timer=new Timer();
                                timer.schedule(new MyTask(),0,1000);

                            }
                        });
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local phone shadows the field and is read from phoneText, which initViews
                // filled from the token; an empty value stops here with a toast.
                String phone=phoneText.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.show(getApplicationContext(),"请输入手机号");
                    return;
                }

                String code=codeEdit.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    ToastUtil.show(getApplicationContext(),"请输入验证码");
                    return;
                }
                // The payment step runs inside onResultSuccess of this verification call.
                UserHttpHelper.getInstance(ApplyOfficialCertificationTwoActivity.this)
                        .verifyPhoneCode(phone, code, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,ApplyOfficialCertificationTwoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                Map<String,Object> extra=new HashMap<>();
                                // Unlike the column flow, no category or name is added, and the
                                // login user is not fetched again before payOrder.
                                extra.put("ORDER_TYPE","14");
                                PublishAppUtil.payOrder(ApplyOfficialCertificationTwoActivity.this,extra);
                                finish();
                            }
                        });
            }
        });
    }

    private void initViews() {
        phoneText=(TextView)this.findViewById(R.id.activity_app_officialcertification_number_et);
        codeEdit=(EditText)this.findViewById(R.id.activity_app_officialcertification_et_code);
        getCodeText=(TextView)this.findViewById(R.id.activity_app_officialcertification_tv_getcode);
        submitText=(TextView)this.findViewById(R.id.activity_app_officialcertification_tv_submit);
        timeText=(TextView)this.findViewById(R.id.activity_officialcertification_tvtime);
        // Closes the screen when nobody is logged in or the token's phone is null or empty; the
        // null check comes first so equals cannot throw.
        if(!AccountAppUtil.isLogin()){
            finish();
            return;
        }

        phone=AccountAppUtil.getToken().getPhone();
        if(phone==null){
            finish();
            return;
        }
        if(phone.equals("")){
            finish();
            return;

        }
        phoneText.setText(phone);
    }
    // Counts the resend delay down once a second and re-enables "get code" when it runs out
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    timeText.setText(String.valueOf(countdown));
                    // Starting from 60, the ticks show 59 down to 0; the tick after 0 makes
                    // countdown -1, which resets the text to 60, hides it and re-enables get code.
                    if(countdown<0){
                        countdown=60;
                        timeText.setVisibility(View.GONE);
                        timeText.setText("60");
                        getCodeText.setEnabled(true);
                        // Cancelling, purging and clearing timer end this task, so no further
                        // ticks arrive.
                        timer.cancel();
                        timer.purge();
                        timer=null;
                    }
                }
            });
        }
    }
}
