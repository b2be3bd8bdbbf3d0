/*
 * Runs a login screen that signs the user in either with an account number and MD5-hashed
 * password, or through WeChat or QQ authorization, and then publishes the signed-in user. onCreate
 * registers a local receiver for WeChat profile broadcasts, finds the views, builds the
 * saved-accounts dropdown, binds listeners and reads the caller's callId, in that order, because
 * bindListeners uses the popup and views created before it. Each successful login follows the same
 * steps: store the user in UserManager, return it to the CC caller when callId is set, send the
 * login and USERINFO_CHANGE local broadcasts, and finish. Account numbers that log in by password
 * are kept in SharedPreferences and in an AccountDao table, which feed the prefilled field and the
 * dropdown.
 */
package com.talviren.ixnetix.account.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.talviren.ixnetix.account.AccountDao;
import com.talviren.ixnetix.account.R;
import com.talviren.ixnetix.account.adapters.AccountAdapter;
import com.talviren.ixnetix.account.model.UserManager;
import com.talviren.ixnetix.account.utils.UiUtil;
import com.talviren.ixnetix.account.utils.WxShareAndLoginUtils;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AccountDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.LoginResponse;
import com.ixnetix.lib.common.broadcast.LocalBroadcastUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description 用户登录activity
 *
 */
public class LoginActivity extends AppCompatActivity {

    private ImageView backButton;   //返回按钮
    private RelativeLayout accountArrowLayout;  //记录登录过的用户的容器
    private TextView accountLineView;  //下方长条
    private ImageView arrowImage;   //右侧的箭头
    private ImageView helpButton;   //帮助按钮
    private EditText phoneInput;    //电话号输入框
    private EditText passwordInput; //密码输入框
    private TextView loginButton;   //登录按钮
    private TextView registerView;  //注册按钮
    private ImageView eyeButton;    //密码可视按钮
    private TextView forgetPsdView; //忘记密码按钮
    private ImageView wechatLoginButton;    //微信登录按钮
    private ImageView qqLoginButton;        //QQ登录按钮
    /**
     * Listens for the WECHAT_INFO local broadcast; registered in onCreate and unregistered in
     * onDestroy through localBroadcastManager.
     */
    private MyBroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Id of the CC call that opened this screen, read from the launching intent; null or empty
     * when the screen was started without one, in which case no success result is sent.
     */
    private String callId;
    /**
     * Created on each QQ button click and then read by BaseUiListener, which stores the openid and
     * access token on it and reads them back.
     */
    private Tencent tencent;    //QQ登录所需要的相关参数

    private boolean passwordVisible = false;    //密码是否可视
    /**
     * Set to true only when the arrow click opens the popup, and reset by an item click and by the
     * dismiss listener, so a second arrow click does not reopen a popup that is already showing.
     */
    private boolean popupShowing = false;   //下拉框是否在显示

    private AccountAdapter accountAdapter;
    /**
     * Replaced by a new list on every arrow click; the item click listener indexes into it, so its
     * order must match what the adapter was given.
     */
    private ArrayList<String> accountList;   //下拉框中用户登录过的账号
    private PopupWindow accountPopup;   //下拉框

    //处理dp到px的转换
    public static int dpToPx(Context context, float dp) {
        // Multiplies by the screen density and adds 0.5 so the cast rounds to the nearest pixel;
        // for example 181 dp at density 2.75 gives 497.75 + 0.5 = 498.25, which becomes 498 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //初始化下拉的登录过的账号部分
    private void initAccountPopup(){
        // Inflated with no parent because the PopupWindow created below hosts this view.
        final View rootview = LayoutInflater.from(this)
                .inflate(R.layout.layout_window_account, null, false);
        XRecyclerView recyclerView = rootview.findViewById(R.id.window_account_recyler);
        //设置xRecyclerview
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        accountAdapter = new AccountAdapter(this);
        recyclerView.setAdapter(accountAdapter);
        accountList = new ArrayList<>();
        // Passing true makes the popup focusable, so it takes input focus while it is shown.
        accountPopup = new PopupWindow(rootview, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A transparent ColorDrawable gives the popup a background drawable without a visible
        // frame.
        accountPopup.setBackgroundDrawable(new ColorDrawable(0));
        accountPopup.setOutsideTouchable(false);
        accountPopup.setTouchable(true);

        accountAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o, int i) {
                // The click index i points into accountList; the size and null checks skip empty
                // lists and missing entries, and setting the text also fires the account
                // TextWatcher, which recomputes the login button state.
                if(accountList != null && accountList.size()>0){
                    if(accountList.get(i)==null){
                        return;
                    }
                    phoneInput.setText(accountList.get(i));
                    // Dismissing also fires the dismiss listener set in bindListeners, which flips
                    // the arrow image back to pointing down.
                    accountPopup.dismiss();
                    popupShowing = false;
                }
            }
        });
    }

    /**
     *@description 收起软键盘
     *@param token 视图焦点控控件token
     */
    private void hideKeyboard(IBinder token){
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if(token!=null){
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void sendLoginBroadcast(UserDto userDto){
        // Other screens receive the logged-in UserDto through this local broadcast under the
        // "userInfo" extra.
        Intent intent = new Intent("com.ixnetix.broadcast.ACTION_LOGIN");
        intent.putExtra("userInfo", userDto);
        LocalBroadcastUtil.sendBroadcast(intent);
    }

    //登录
    private void login(final String accountNumber, final String password){
        //HTTP登录
        String md5Psd = Md5Utils.md5(password);
        // The server receives the MD5 of the password, never the plain text; the callback parses
        // the reply into LoginResponse and runs one of the handlers below.
        UserHttpHelper.getInstance(this).login(accountNumber, md5Psd, new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, LoginResponse loginResponse) {
                ToastUtil.show(getApplicationContext(), loginResponse.getReport());

                // The new user is stored in UserManager before the CC result and the broadcasts go
                // out.
                UserManager.getInstance(LoginActivity.this).updateUser(loginResponse.getData());
                // Only a screen opened through a CC call has a callId to answer; otherwise no
                // result is sent.
                if(!TextUtils.isEmpty(callId)) {
                    CC.sendCCResult(callId, CCResult.success("userInfo", loginResponse.getData()));
                }
                //发送登录后广播通知其它界面
                sendLoginBroadcast(loginResponse.getData());

                //保存账号密码到本地
                SharedPreferences.Editor editor = getSharedPreferences("LOGIN_ACCOUNT", MODE_PRIVATE).edit();
                // Only the account number is kept for restoreSavedAccount to prefill, and any
                // earlier "PSD" entry is removed from the same preferences.
                editor.putString("NUMBER", accountNumber);
                editor.remove("PSD");
                editor.apply();
                //动态监听用户状态
                LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("USERINFO_CHANGE"));
                //将账号存到数据库中
                AccountDao accountDao = new AccountDao(LoginActivity.this);
                // Adds the number to the table only if it is not there yet; for example, with rows
                // A and B saved, logging in as B saves nothing, while logging in as C adds a third
                // row, and a null or empty table saves the number straight away.
                List<AccountDto> accountDtoList = accountDao.findAllAccounts();
                if(accountDtoList!=null&&accountDtoList.size() >0){
                    ArrayList<String> accounts = new ArrayList<>();
                    for(AccountDto accountDto : accountDtoList){
                        accounts.add(accountDto.getAccountNumber());
                    }
                    if(!accounts.contains(accountNumber)){
                        AccountDto accountDto = new AccountDto();
                        accountDto.setAccountNumber(accountNumber);
                        accountDao.save(accountDto);
                    }
                }else{
                    AccountDto accountDto = new AccountDto();
                    accountDto.setAccountNumber(accountNumber);
                    accountDao.save(accountDto);
                }
                // Closes the screen after success, which also runs onDestroy.
                finish();
            }

            @Override
            public void onResultFail(Object rawResponse, LoginResponse loginResponse) {
                // On failure only the server's report is shown and the screen stays open for
                // another try.
                ToastUtil.show(getApplicationContext(), loginResponse.getReport());
            }

            @Override
            public void onStarted() {
                super.onStarted();
                // The button stays disabled while the request is in flight so the same login
                // cannot be sent twice, and onHttpFinish turns it back on.
                loginButton.setEnabled(false);
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                loginButton.setEnabled(true);
            }
        });
    }

    /**
     *@description 第三方登录
     *@param nickname 第三方用户的昵称
     * @param avatar 头像
     * @param gender 性别
     * @param openID 微信是unoionID，QQ是openID
     * @param type 第三方类型，微信：1，QQ：2
     */
    private void thirdPartyLogin(String nickname, String avatar, int gender, String openID, final int type){

        // Type 1 is used by the WeChat path and type 2 by the QQ path; unlike the password path,
        // this path saves no account number locally.
        UserHttpHelper.getInstance(this).thirdPartyLogin(nickname, avatar, gender, 1, openID, type,
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object rawResponse, LoginResponse loginResponse) {
                        ToastUtil.show(getApplicationContext(), loginResponse.getReport());

                        UserManager.getInstance(LoginActivity.this).updateUser(loginResponse.getData());
                        if(!TextUtils.isEmpty(callId)) {
                            CC.sendCCResult(callId, CCResult.success("userInfo", loginResponse.getData()));
                        }
                        //发送登录后广播通知其它界面
                        sendLoginBroadcast(loginResponse.getData());
                        //动态监听用户状态
                        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("USERINFO_CHANGE"));
                        finish();
                    }

                    @Override
                    public void onResultFail(Object rawResponse, LoginResponse loginResponse) {
                        ToastUtil.show(getApplicationContext(), loginResponse.getReport());
                    }

                    @Override
                    public void onStarted() {
                        super.onStarted();
                        // Both third-party buttons are disabled until the request finishes, so
                        // neither provider can start a second login while one is running.
                        wechatLoginButton.setEnabled(false);
                        qqLoginButton.setEnabled(false);
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        wechatLoginButton.setEnabled(true);
                        qqLoginButton.setEnabled(true);
                    }
                });
    }

    /**
     *@description 判断触摸位置是否在获取焦点的EditText之外
     *@param v 视图控件
     * @param event 触屏事件
     */
    private boolean isTouchOutside(View v, MotionEvent event){
        // Only an EditText counts; with no focused view or any other view type the method returns
        // false, so the keyboard is left alone.
        if(v!=null&&v instanceof EditText){
            int[] leftTop={0,0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top+v.getHeight();
            int rigth = left + v.getWidth();
            // The bounds use strict comparisons, so a touch exactly on an edge counts as outside;
            // for example, a field at (40, 300) sized 600 by 120 treats a touch at (100, 350) as
            // inside and one at (100, 500) as outside.
            return !(event.getX()>left && event.getX()<rigth &&
                            event.getY()>top && event.getY()<bottom);
        }
        return false;
    }

    //注册广播
    private void registerWechatReceiver(){
        // Registered before the views are set up; the WeChat result arrives later as a WECHAT_INFO
        // broadcast handled by MyBroadcastReceiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter("WECHAT_INFO");
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    //获取callId
    private void getCallId(){
        // getStringExtra returns null when the intent carries no callId.
        callId = getIntent().getStringExtra("callId");
    }

    //绑定监听器
    private void bindListeners(){
        //可视图片
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and switches the field between hidden and visible
                // password input, changing the eye icon to match.
                if(passwordVisible){
                    passwordVisible = !passwordVisible;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageDrawable(eyeButton.getResources().getDrawable(R.mipmap.eye_close));

                }else {
                    passwordVisible = !passwordVisible;
                    eyeButton.setImageDrawable(eyeButton.getResources().getDrawable(R.mipmap.eye_open));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        //收起下拉框
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from an item click or any other path, so the
                // arrow image and flag always match the popup state.
                arrowImage.setImageDrawable(getResources().getDrawable(R.mipmap.account_arrow_down));
                popupShowing =false;
            }
        });
        //下拉框
        accountArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the dropdown.
                hideSoftInput();
                AccountDao accountDao = new AccountDao(LoginActivity.this);
                // The saved accounts are reloaded from the database on each click, so numbers
                // added by a recent login appear.
                List<AccountDto> list = accountDao.findAllAccounts();
                accountList = new ArrayList<>();
                if(list!=null&&list.size()>0){
                    if(!popupShowing){
                        for (AccountDto accountDto : list){
                            accountList.add(accountDto.getAccountNumber());
                        }
                        accountAdapter.setListAll(accountList);
                        // With more than five accounts the popup height is fixed at 181 dp so the
                        // list scrolls; otherwise it keeps the wrap-content height.
                        if(accountList.size()>5){
                            accountPopup.setHeight(dpToPx(LoginActivity.this, 181));
                        }
                        // The dropdown is anchored below the underline view of the account field.
                        accountPopup.showAsDropDown(accountLineView);
                        arrowImage.setImageDrawable(getResources().getDrawable(R.mipmap.account_arrow_up));
                        popupShowing = true ;
                    }
                }
            }
        });
        //账号输入框事件
        phoneInput.addTextChangedListener(new TextWatcher() {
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
                // The login button is enabled only when both trimmed fields have text; for
                // example, a password of only spaces trims to "" and keeps the button disabled and
                // grey.
                String phoneNumber = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if(!phoneNumber.equals("") && !password.equals("")){
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.white));
                }else{
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                }
            }
        });
        //密码输入框事件
        passwordInput.addTextChangedListener(new TextWatcher() {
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
                // Applies the same rule as the account field watcher, so editing either field
                // updates the button.
                String phoneNumber = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if(!phoneNumber.equals("") && !password.equals("")){
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.white));
                }else{
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
                }
            }
        });
        //注册
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //帮助
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.showLoginHelp(LoginActivity.this);
            }
        });
        //登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString().trim();
                // The password is trimmed before hashing, so leading and trailing spaces are never
                // part of what is sent.
                String password = passwordInput.getText().toString().trim();
                //获取到账号密码后登录
                login(phoneNumber,password);
            }
        });
        //忘记密码
        forgetPsdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPsdActivity.class));
            }
        });
        //微信登录
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat result comes back as a WECHAT_INFO local broadcast, handled by
                // MyBroadcastReceiver.
                WxShareAndLoginUtils.loginWithWx(LoginActivity.this);
            }
        });
        //QQ登录
        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Tencent instance is created on every click and kept in the field that
                // BaseUiListener reads; the authorization result reaches this activity through
                // onActivityResult.
                tencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
                tencent.login(LoginActivity.this, "all", new BaseUiListener());
            }
        });
    }

    //初始化控件
    private void initViews(){
        backButton = findViewById(R.id.activity_login_iv_back);
        accountArrowLayout = findViewById(R.id.acticity_login_rl_arrow);
        accountLineView = findViewById(R.id.acticity_login_tv_account_line);
        arrowImage = findViewById(R.id.acticity_login_iv_arrow);
        helpButton = findViewById(R.id.activity_login_iv_help);
        phoneInput = findViewById(R.id.activity_login_et_phonenumber);
        passwordInput = findViewById(R.id.activity_login_et_psd);
        loginButton = findViewById(R.id.login_button);
        registerView = findViewById(R.id.activity_login_tv_register);
        eyeButton = findViewById(R.id.acticity_login_iv_eye);
        forgetPsdView = findViewById(R.id.activity_login_tv_forgetpsd);
        wechatLoginButton = findViewById(R.id.activity_login_iv_wechat_login);
        qqLoginButton = findViewById(R.id.activity_login_iv_qq_login);

        // Runs after the lookups above because it writes to phoneInput and loginButton.
        restoreSavedAccount();
    }

    //恢复保存的账号
    private void restoreSavedAccount(){
        SharedPreferences preferences = getSharedPreferences("LOGIN_ACCOUNT", MODE_PRIVATE);
        String number = preferences.getString("NUMBER", "");

        // An empty or missing saved number leaves the field as it is.
        if(!TextUtils.isEmpty(number)){
            phoneInput.setText(number);
        }

        // The TextWatchers are only added later in bindListeners, so the button state is set here
        // directly; since only the number is restored, the button starts disabled unless the
        // password field already holds text.
        if(!TextUtils.isEmpty(phoneInput.getText().toString().trim()) &&
                !TextUtils.isEmpty(passwordInput.getText().toString().trim())){
            loginButton.setEnabled(true);
            loginButton.setBackgroundColor(getResources().getColor(R.color.white));
        }else{
            loginButton.setEnabled(false);
            loginButton.setBackgroundColor(getResources().getColor(R.color.grey_transpare));
        }
    }

    //收起软键盘
    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Without a focused view there is no window token to pass, so nothing is hidden.
            if (getCurrentFocus() == null) return;
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super, so a tap
        // outside the field both hides the keyboard and still reaches the tapped view.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
//获取到一个有焦点的控件
            if(isTouchOutside(v,ev)){
                //要获取软键盘的token
                IBinder binder = v.getWindowToken();
                hideKeyboard(binder);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to the Tencent SDK with a new BaseUiListener;
        // handleResultData is called as well only for the specific request and result codes
        // checked below.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, new BaseUiListener());
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtyi_login);
        //注册微信监听广播
        registerWechatReceiver();
        initViews();
        initAccountPopup();
        bindListeners();
        getCallId();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in registerWechatReceiver, which onCreate always calls,
        // so localBroadcastManager and receiver are set by this point.
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
        // Every destruction sends the CC caller an error result with a null message.
        CC.sendCCResult(callId, CCResult.error((String) null));
    }

    private class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("WECHAT_INFO".equals(intent.getAction())){

                // The profile arrives as a JSON string in the "INFO" extra; a missing key or bad
                // JSON throws JSONException, which is printed, and then no login happens.
                String userInfo = intent.getStringExtra("INFO");
                //获取到用户微信后，走第三方注册方法
                try {
                    JSONObject jsonObject = new JSONObject(userInfo);
                    String nickname = jsonObject.getString("nickname");
                    try {
                        // The nickname's characters are turned back into bytes as ISO-8859-1 and
                        // read again as UTF-8, which restores text whose UTF-8 bytes had been read
                        // one byte per character.
                        String decodedNickname = new String(nickname.getBytes("ISO-8859-1"), "UTF-8");
                        String figureurl = jsonObject.getString("headimgurl");
                        String gender = jsonObject.getString("sex");
                        String unionID = jsonObject.getString("unionid");

                        // The "sex" value maps "1" to 1 and "2" to 2; any other value gives 0.
                        int sex = 0;
                        if(gender != null){
                            if("1".equals(gender)){
                                sex = 1;
                            }else if("2".equals(gender)){
                                sex = 2;
                            }else {
                                sex = 0;
                            }
                        }

                        // The WeChat unionid is sent as the third-party id with type 1.
                        thirdPartyLogin(decodedNickname, figureurl, sex, unionID, 1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            //登录成功后获取到的openID和accessToken
            try {
                // The response is cast to JSONObject; the openid and token are stored on tencent
                // so that getQQToken below carries them.
                JSONObject jsonObject = (JSONObject) response;
                tencent.setOpenId(jsonObject.getString("openid"));
                tencent.setAccessToken(jsonObject.getString("access_token"), jsonObject.getString("expires_in"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //获取用户信息
            QQToken token = tencent.getQQToken();
            // After authorization, a second request fetches the QQ profile with the same token,
            // and its callback makes the third-party login.
            UserInfo info = new UserInfo(LoginActivity.this, token);
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        //根据QQ用户信息做第三方登录
                        JSONObject json = (JSONObject) o;
                        int sex = 0;
                        String gender = json.getString("gender");
                        // "男" maps to 1 and "女" to 2; any other gender text leaves 0, matching the
                        // codes used by the WeChat path.
                        if(gender.equals("男")){
                            sex=1;
                        }else if(gender.equals("女")){
                            sex =2;
                        }
                        // The QQ openid stored on tencent above is sent as the third-party id with
                        // type 2.
                        thirdPartyLogin(json.getString("nickname"), json.getString("figureurl"),
                                sex, tencent.getOpenId(), 2);
                        Log.v("UserInfo",  o.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Log.v("UserInfo", "onError");
                }

                @Override
                public void onCancel() {
                    Log.v("UserInfo", "onCancel");
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            // Authorization errors and cancellations only show a toast; no login request is sent.
            ToastUtil.show(LoginActivity.this.getApplicationContext(),  "授权错误");
        }

        @Override
        public void onCancel() {
            ToastUtil.show(LoginActivity.this.getApplicationContext(), "授权取消");
        }
    }
}
