package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

/**
 * Chooses between setting and changing the payment password from the purpose extra, and validates
 * the entries before any request is sent.
 */
public class SetPaypsdActivity extends BaseActivity{

    private TitleBar titleBar;
    private FYTextView titleView;
    private EditText setPwdEdit;
    private EditText setRePwdEdit;
    private TextView commitView;

    private LinearLayout setPwdLayout;
    private LinearLayout changePwdLayout;

    private EditText oldPwdEdit;
    private EditText changeNewPwdEdit;
    private EditText changeReNewPwdEdit;

    /**
     * Comes from the PURPUSE extra and is -1 when the extra is missing; a value other than 1 or 2
     * shows neither form and makes the commit button do nothing.
     */
    private int purpose;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_paypsd);
        // Read before initViews because initViews picks the visible form and the title from it.
        purpose = getIntent().getIntExtra("PURPUSE",-1);
        initViews();
        bindCommitClick();
    }

    private void bindCommitClick() {
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(purpose == 1){
                   validateSet();
               }else if(purpose == 2){
                   validateChange();
               }
            }
        });
    }

    /**
     * Sends the MD5 hash of the new password as the thirteenth argument of modifyUserInfo, with
     * every other field null.
     */
    private void setPayPwd(String userToken,String pwd){

        UserHttpHelper userHttpHelper =  UserHttpHelper.getInstance(this);
        userHttpHelper.modifyUserInfo(userToken,null,null,null
                ,null,null,null,null
                ,null,null,null,null,Md5Utils.md5(pwd)
                ,null,null
                ,new BaseHttpCallBack<GeneralResponse>
                        (GeneralResponse.class,this){
                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        ToastUtil.show(getApplicationContext(),"设置支付密码成功");
                        // After success the login user is fetched again, marked as having a
                        // payment password (isPayPwd 1), saved, and the change is broadcast.
                        AccountAppUtil.forceGetLoginUser(SetPaypsdActivity.this,
                                new OnAppResultCallback() {
                                    @Override
                                    public void onAppResult(Object result) {
                                        UserDto user = (UserDto) result;
                                        if(user != null){
                                            user.setIsPayPwd(1);
                                            MeAppUtil.updateUserDto(SetPaypsdActivity.this,user);
                                            MeUtil.sendInfoChangeBroadcast(SetPaypsdActivity.this);
                                        }
                                    }
                                });
                        // finish() runs right after the user lookup is started; it does not wait
                        // for that callback.
                        finish();
                    }
                });

    }

    /**
     * Sends only the MD5 hash of the new password to updatePayPassword, with null as the second
     * argument; success updates the cached user the same way as setPayPwd.
     */
    private void changePayPwd(String userToken, final String oldPwd, final  String newPwd){
        UserHttpHelper userHttpHelper =  UserHttpHelper.getInstance(this);
        userHttpHelper.updatePayPassword(userToken,null
                ,Md5Utils.md5(newPwd),
                new BaseHttpCallBack<GeneralResponse>
                        (GeneralResponse.class,this){
                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        ToastUtil.show(getApplicationContext(),"修改支付密码成功");
                        AccountAppUtil.forceGetLoginUser(SetPaypsdActivity.this,
                                new OnAppResultCallback() {
                                    @Override
                                    public void onAppResult(Object result) {
                                        UserDto user = (UserDto) result;
                                        user.setIsPayPwd(1);
                                        MeAppUtil.updateUserDto(SetPaypsdActivity.this,user);
                                        MeUtil.sendInfoChangeBroadcast(SetPaypsdActivity.this);
                                    }
                                });
                        finish();
                    }
                });
    }

    /**
     * Checks the new and repeated entries of the change form; the same three checks as
     * validateSet, in the same order.
     */
    private void validateChange() {
        final String newPwd = changeNewPwdEdit.getText().toString().trim();
        final String reNewPwd = changeReNewPwdEdit.getText().toString().trim();

        // The checks run in order (both filled, both exactly 6 characters after trimming, equal),
        // so "12345" fails on length and "123456" with "123465" fails on the match.
        if(TextUtils.isEmpty(newPwd)|| TextUtils.isEmpty(reNewPwd)){
            ToastUtil.show(getApplicationContext(),"请输入密码并确认密码");
            return;
        }

        if(newPwd.length() != 6 || reNewPwd.length() != 6){
            ToastUtil.show(getApplicationContext(),"密码必须为6位");
            return;
        }

        if(!newPwd.equals(reNewPwd)){
            ToastUtil.show(getApplicationContext(),"两次密码不一致");
            return;
        }
        // The token comes from the login user returned here; a null user sends nothing.
        AccountAppUtil.forceGetLoginUser(SetPaypsdActivity.this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object result) {
                UserDto user = (UserDto) result;
                if(user != null){
                    String userToken = user.getToken();
                    changePayPwd(userToken,null,newPwd);
                }
            }
        });
    }

    /**
     * Validates the set form: both entries filled, each 6 characters after trimming, and
     * identical; only then is the login user's token fetched and setPayPwd called.
     */
    private void validateSet(){
        final String pwd = setPwdEdit.getText().toString().trim();
        final String rePwd = setRePwdEdit.getText().toString().trim();

        if(TextUtils.isEmpty(pwd)|| TextUtils.isEmpty(rePwd)){
            ToastUtil.show(getApplicationContext(),"请输入密码并确认密码");
            return ;
        }

        if(pwd.length() != 6 || rePwd.length() != 6){
            ToastUtil.show(getApplicationContext(),"密码必须为6位");
            return ;
        }

        if(!pwd.equals(rePwd)){
            ToastUtil.show(getApplicationContext(),"两次密码不一致");
            return ;
        }
        AccountAppUtil.forceGetLoginUser(SetPaypsdActivity.this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object result) {
                UserDto user = (UserDto) result;
                if(user != null){
                    String userToken = user.getToken();
                    setPayPwd(userToken,pwd);
                }
            }
        });
    }

    /**
     * The title view is taken from the title bar, so the title text follows the chosen mode.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_set_paypsd_title_bar);
        titleView = titleBar.getTitleTextView();
        setPwdEdit = (EditText) findViewById(R.id.activity_set_paypsd_et_psd);
        setRePwdEdit = (EditText) findViewById(R.id.activity_set_paypsd_et_repsd);
        commitView = (TextView) findViewById(R.id.activity_set_paypsd_tv_ensure);
        setPwdLayout = (LinearLayout) findViewById(R.id.activity_set_paypsd_ll_setpsd);
        changePwdLayout = (LinearLayout) findViewById(R.id.activity_set_paypsd_ll_changepsd);
        oldPwdEdit = (EditText) findViewById(R.id.activity_set_paypsd_et_oldpsd);
        changeNewPwdEdit = (EditText) findViewById(R.id.activity_set_paypsd_et_newpsd);
        changeReNewPwdEdit = (EditText) findViewById(R.id.activity_set_paypsd_et_renewpsd);

        // Purpose 1 shows the set form and purpose 2 the change form; any other value shows
        // neither form.
        if(purpose == 1){
            setPwdLayout.setVisibility(View.VISIBLE);
            titleView.setText("设置支付密码");
        }else{
            if(purpose == 2){
                changePwdLayout.setVisibility(View.VISIBLE);
                titleView.setText("修改支付密码");
            }
        }
    }
}
