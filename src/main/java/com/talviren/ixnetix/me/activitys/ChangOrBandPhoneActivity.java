/*
 * Runs the phone-number screen in one of three modes, held in the mode field: bind a first phone
 * together with a login password (1), verify the old phone (2), or bind a replacement phone (3).
 * readIntentExtras picks mode 1 or 2 from the "TYPE" extra, and mode 3 is reached only when a
 * mode-2 code is verified, without leaving the screen. The code button requests an SMS code and,
 * on success, starts countdownRunnable on the shared handler. The ensure button validates input
 * and calls verifyCodeAndNext, which branches on mode to bindPhone, the mode-3 switch, or
 * changePhone. A bind failure with code 2 goes through the handler to a merge dialog that can hand
 * off to AccountMergeActivity.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.MeUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.common.TitleBar;

public class ChangOrBandPhoneActivity extends BaseActivity {


    //控件
    private LinearLayout bandPhoneLayout;
    /**
     * Hidden in mode 2, where oldPhoneText shows the number from the intent instead; shown again
     * when mode 3 begins.
     */
    private EditText phoneInput ;
    /**
     * Disabled by every countdown tick and re-enabled only when the countdown ends or mode 3
     * begins.
     */
    private TextView codeButton ;
    /**
     * Shows the remaining seconds while a countdown runs; hidden when it ends and when mode 3
     * begins.
     */
    private TextView countdownText ;
    private EditText codeInput ;
    private TextView ensureButton ;
    /**
     * Made visible only for mode 1, the only mode whose ensure click checks the password fields.
     */
    private LinearLayout passwordLayout ;
    private EditText passwordInput ;
    private EditText confirmPasswordInput ;
    /**
     * Read only in bindPhone; an empty value is sent as null.
     */
    private EditText inviteCodeInput ;
    private TitleBar titleBar ;
    private FYTextView titleText ;
    private TextView oldPhoneText ;
    //模式
    private int mode = -1;//1为绑定,2为验证旧手机号,3为换绑
    //旧手机号
    private String oldPhone ;

    //倒数计数
    private int countdownSeconds = 60 ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_or_band_phone);
        // Views must be bound before readIntentExtras, which sets texts and visibility on them per
        // mode.
        initViews();
        readIntentExtras();
        setupListeners();
    }

    private void setupListeners() {
        bindClickListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar();
        bindViews();
        initData();
    }

    private void initTitleBar() {
        // titleText is kept so readIntentExtras and the mode-3 switch can retitle the screen.
        titleBar = (TitleBar) findViewById(R.id.activity_bandphone_titlebar);
        titleText = titleBar.getTitleTextView();
    }

    private void initData() {

    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        bandPhoneLayout = (LinearLayout) findViewById(R.id.activity_changeorband_phone_bandphone_ll);
        phoneInput = (EditText) findViewById(R.id.activity_changeorband_phone_bandphone_et_phone);
        codeButton = (TextView) findViewById(R.id.activity_changeorband_phone_bandphone_tv_getCode);
        countdownText = (TextView) findViewById(R.id.activity_changeorband_phone_bandphone_tv_time);
        codeInput = (EditText) findViewById(R.id.activity_changeorband_phone_bandphone_et_code);
        ensureButton = (TextView) findViewById(R.id.activity_changeorband_phone_bandphone_tv_ensure);
        oldPhoneText = (TextView) findViewById(R.id.activity_changeorband_phone_bandphone_tv_oldphone);
        passwordLayout = (LinearLayout) findViewById(R.id.activity_changeorband_phone_bandphone_ll_psd);
        passwordInput = (EditText) findViewById(R.id.activity_changeorband_phone_bandphone_et_psd);
        confirmPasswordInput = (EditText) findViewById(R.id.activity_changeorband_phone_bandphone_et_ensure_psd);
        inviteCodeInput = (EditText) findViewById(R.id.activity_changeorband_phone_bandphone_et_invitecode);

    }

    /**
     * 读取Intent中的数据并进行页面操作
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        final int type = intent.getIntExtra("TYPE",-1);
        final String phone = intent.getStringExtra("PHONE");
        // -1 is the default when no TYPE extra is present, so the screen closes. finish does not
        // return early, so onCreate still goes on to attach the listeners.
        if (type == -1){
            finish();
        }else if (type == 1){//绑定
            mode = 1 ;
            titleText.setText("绑定手机号");
            passwordLayout.setVisibility(View.VISIBLE);
        }else if (type == 2){//验证旧手机号
            titleText.setText("验证旧手机");
            ensureButton.setText("下一步");
            mode = 2 ;
            // Kept in a field because the phone input is hidden in mode 2; both the code request
            // and the ensure click read the number from here.
            oldPhone = phone ;
            phoneInput.setVisibility(View.GONE);
            oldPhoneText.setVisibility(View.VISIBLE);
            oldPhoneText.setText(oldPhone);
        }
    }


    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Modes 1 and 3 send request type 4 for the typed number; mode 2 sends type 3 for
                // oldPhone. An empty typed number stops with a toast and sends no request.
                if (mode == 1){//获取验证码为绑定手机号时
                    String phone = phoneInput.getText().toString().trim();
                    if (phone.equals("")){
                        ToastUtil.show(getApplicationContext(), "请输入手机号");
                        return;
                    } else {
                        //请求验证码
                        requestCode(phone, 4);
                    }
                }
                // No empty check here, since the number comes from the intent rather than from the
                // user.
                if (mode == 2){//获取验证码为验证手机号时
                    //请求验证码
                    requestCode(oldPhone, 3);
                }
                if (mode == 3){//换绑手机号
                    String phone = phoneInput.getText().toString().trim();
                    if (phone.equals("")){
                        ToastUtil.show(getApplicationContext(), "请输入手机号");
                        return;
                    } else {
                        //请求验证码
                        requestCode(phone, 4);
                    }
                }

            }
        });

        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number to verify comes from the input in modes 1 and 3 and from oldPhone in
                // mode 2.
                String phone = null ;
                if (mode == 1 || mode == 3){
                    phone = phoneInput.getText().toString().trim();
                }
                if (mode == 2){
                    phone = oldPhone ;
                }
                // The password fields are read in every mode but checked only in mode 1. They are
                // passed on so that bindPhone can use them after the code is verified.
                String code = codeInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String repassword = confirmPasswordInput.getText().toString().trim();

                //判断手机号和验证码是否为空
                if (phone.equals("") || code.equals("")){
                    ToastUtil.show(getApplicationContext(), "手机号或验证码不能为空");
                    return;
                }
                if (mode == 1){
                    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)){
                        ToastUtil.show(getApplicationContext(), "请输入密码并确认密码");
                        return;
                    }
                    if (!password.equals(repassword)){
                        ToastUtil.show(getApplicationContext(), "密码不一致");
                        return;
                    }
                    // Runs after the equality check, so both strings have the same length here.
                    // For example, "abc12" typed twice passes the first two checks and is rejected
                    // here because it has 5 characters.
                    if (password.length() < 6 || repassword.length() < 6){
                        ToastUtil.show(getApplicationContext(), "密码最少为6位");
                        return;
                    }
                }
                verifyCodeAndNext(phone, code, password);
            }
        });
    }


    /**
     * 请求验证码
     * @param phone
     * @param requestType
     */
    private void requestCode(String phone, Integer requestType) {
        // The countdown starts only in onResultSuccess, so a failed request leaves the code button
        // enabled.
        UserHttpHelper.getInstance(this).sendVerificationCode(phone, requestType.intValue(),
                new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
                    @Override
                    public void onResultFail(Object rawResponse, GeneralResponse response) {
                        ToastUtil.show(getApplicationContext(), response.getReport());
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                        ToastUtil.show(getApplicationContext(), response.getReport());
                        // Removing any pending tick before posting keeps a single countdown chain.
                        // Two chains would each decrement countdownSeconds, and the count would
                        // drop two per second.
                        handler.removeCallbacks(countdownRunnable);
                        handler.post(countdownRunnable);
                    }
                });
    }

    /**
     * Handles message 1, sent from bindPhone's failure callback, by opening the merge dialog with
     * the phone and password from its bundle. The same handler also runs the countdownRunnable
     * ticks.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1){
                String phone = msg.getData().getString("PHONE");
                String psd = msg.getData().getString("PSD");
                showMergeDialog(phone, psd);
            }
            return false;
        }
    });

    /**
     * 绑定手机号
     * @param phone
     * @param password
     */
    private void bindPhone(final String phone, final String password) {
        // Gets the logged-in user for its token. A null user ends the bind silently. The password
        // is sent as its MD5 hash, and an empty invite code is sent as null.
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto == null){
                    return;
                }
                String token = userDto.getToken();
                String yqCode = inviteCodeInput.getText().toString().trim();
                UserHttpHelper.getInstance(ChangOrBandPhoneActivity.this).modifyUserInfo(
                        token,phone,null,null,null,null,
                        null,null,null, null, null, null, null,
                        password == null ? null : Md5Utils.md5(password),
                        TextUtils.isEmpty(yqCode) ? null : yqCode,
                        new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChangOrBandPhoneActivity.this) {
                            @Override
                            public void onResultFail(Object rawResponse, GeneralResponse response) {
                                super.onResultFail(rawResponse, response);
                                // Response code 2 is treated as an account merge. Only this code
                                // reaches the dialog; any other failure gets just the base
                                // callback's handling.
                                if (response.getCode() == 2){//账号合并
                                    Message message = new Message();
                                    message.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("PHONE", phone);
                                    // The bundle carries the typed password, not the hash sent to
                                    // the server.
                                    bundle.putString("PSD", password);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }
                            }
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                ToastUtil.show(getApplicationContext(), "绑定手机号成功");
                                // Updates the stored user with the new phone and sets isLoginPwd
                                // to 1, since a password was just set. It then saves the user and
                                // broadcasts the change.
                                AccountAppUtil.forceGetLoginUser(ChangOrBandPhoneActivity.this, new OnAppResultCallback<UserDto>() {
                                    @Override
                                    public void onAppResult(UserDto userDto) {
                                        userDto.setPhone(phone);
                                        userDto.setIsLoginPwd(1);
                                        MeAppUtil.updateUserDto(ChangOrBandPhoneActivity.this, userDto);
                                        MeUtil.sendInfoChangeBroadcast(ChangOrBandPhoneActivity.this);
                                    }
                                });
                                // Called right after the user lookup is requested, so the screen
                                // can close before the local update callback runs.
                                ChangOrBandPhoneActivity.this.finish();
                            }
                        });
            }
        });
    }

    /**
     * 账号合并的提醒弹窗
     * @param phone
     * @param psd
     */
    private void showMergeDialog(final String phone, final String psd){
        // Confirming starts AccountMergeActivity with PHONE and PSD extras and closes this screen.
        // Cancelling only dismisses the dialog and leaves the bind form as it was.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_ensure_merge, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
        dialog.setCancelable(true);
        dialog.show();
        TextView tv_commit = (TextView) contentView.findViewById(R.id.dialog_ensure_merge_commit);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.dialog_ensure_merge_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangOrBandPhoneActivity.this, AccountMergeActivity.class);
                intent.putExtra("PHONE", phone);
                intent.putExtra("PSD", psd);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 验证短信验证码
     * @param phone
     * @param code
     */
    private void verifyCodeAndNext(final String phone, String code, final String password) {
        // The password is used only on the mode-1 path. A failed verification shows the server
        // report and leaves mode unchanged.
        UserHttpHelper.getInstance(this).verifyPhoneCode(phone, code, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
            @Override
            public void onResultFail(Object rawResponse, GeneralResponse response) {
                ToastUtil.show(getApplicationContext(), response.getReport());
            }

            @Override
            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                if (mode == 1) {//绑定手机号
                    bindPhone(phone, password);
                } else if (mode == 2) {//验证旧手机
                    // After the old phone is verified, the same screen is reused to verify the new
                    // one, and the next successful verification goes to changePhone.
                    mode = 3;
                    //在这里页面修改：确认更换, 倒计时的消失, 获取验证码可用, 倒计时时间初始化
                    ensureButton.setText("确认更换");
                    countdownText.setVisibility(View.GONE);
                    // Stops the countdown from the old-phone request so its ticks don't keep
                    // disabling the code button in mode 3.
                    handler.removeCallbacks(countdownRunnable);
                    codeButton.setEnabled(true);
                    // Resets the count so that the first request for the new phone counts down
                    // from 60.
                    countdownSeconds = 60 ;
                    
                    titleText.setText("验证新手机");
                    phoneInput.setVisibility(View.VISIBLE);
                    oldPhoneText.setVisibility(View.GONE);
                    // Clears the old phone's code so that it isn't submitted for the new number.
                    codeInput.setText("");

                } else if (mode == 3){//换绑手机号
                    //换绑手机号
                    changePhone(phone);
                }
            }
        });
    }

    /**
     * 换绑手机号
     * @param phone
     */
    private void changePhone(final String phone) {
        // Sends only the token and the new phone. The old phone was checked earlier on this screen
        // in mode 2. A null user ends the request silently.
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto == null){
                    return;
                }
                UserHttpHelper.getInstance(ChangOrBandPhoneActivity.this).updatePhone(
                        userDto.getToken(), phone, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChangOrBandPhoneActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                ToastUtil.show(getApplicationContext(), "换绑成功");
                                // Writes the new phone into the stored user and broadcasts the
                                // change; finish below does not wait for this callback.
                                AccountAppUtil.forceGetLoginUser(ChangOrBandPhoneActivity.this, new OnAppResultCallback<UserDto>() {
                                    @Override
                                    public void onAppResult(UserDto userDto) {
                                        userDto.setPhone(phone);
                                        MeAppUtil.updateUserDto(ChangOrBandPhoneActivity.this, userDto);
                                        MeUtil.sendInfoChangeBroadcast(ChangOrBandPhoneActivity.this);
                                    }
                                });
                                ChangOrBandPhoneActivity.this.finish();
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the runnable doesn't update views after the activity is gone.
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * 验证码获取成功后开始的倒计时,每秒执行一次
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            // Trace from 60: the first tick, posted at once, shows 59, and each later tick reposts
            // itself one second on. The 60th tick shows 0 and still reposts. The 61st reaches -1,
            // ends the chain and resets the count, so a countdown lasts about 60 seconds.
            try{
                countdownSeconds--;
                codeButton.setEnabled(false);
                countdownText.setText(countdownSeconds + "");
                countdownText.setVisibility(View.VISIBLE);
                if (countdownSeconds == -1){
                    // The button is re-enabled in mode 2, or if the phone input has text. Otherwise
                    // an empty input keeps it disabled after the countdown ends.
                    if (mode == 2 || !phoneInput.getText().toString().trim().equals("")) {
                        codeButton.setEnabled(true);
                    }
                    countdownText.setVisibility(View.INVISIBLE);
                    // Reset so that the next successful code request starts again from 60.
                    countdownSeconds = 60;
                }else {
                    handler.postDelayed(this,1000);
                }
            }catch (Exception e){
                Log.e("RegisterActivity",e.toString());
            }

        }
    };
}
