/*
 * Lets the logged-in user set a contact phone number. The commit click checks that the field is
 * not empty, obtains the login user through AccountAppUtil.forceGetLoginUser, and sends the number
 * through UserHttpHelper.modifyUserInfo. On success it writes the number into the cached user,
 * saves it with MeAppUtil.updateUserDto, announces the change with MeUtil.sendInfoChangeBroadcast
 * and closes the screen.
 */
package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.ixnetix.lib.util.ToastUtil;

public class SetContactPhoneActivity extends BaseActivity{

    private EditText phoneEdit;
    private TextView commitView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitry_setcontact_phone);
        findViews();
        bindCommitClick();
    }

    private void bindCommitClick() {
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed and only checked for being empty; its format is not checked
                // before sending.
                final String phone = phoneEdit.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.show(getApplicationContext(),"请输入联系手机");
                    return;
                }
                AccountAppUtil.forceGetLoginUser(SetContactPhoneActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object result) {
                        UserDto user = (UserDto) result;
                        // The request is sent only when a login user is returned; a null user
                        // sends nothing.
                        if(user != null){
                            String userToken = user.getToken();
                            UserHttpHelper userHttpHelper  =  UserHttpHelper.getInstance(SetContactPhoneActivity.this);
                            // The phone goes in the tenth argument; every other field is null.
                            userHttpHelper.modifyUserInfo(userToken,null,null,null
                                    ,null,null,null,null,null,phone
                                    ,null,null,null,null,null
                                    ,new BaseHttpCallBack<GeneralResponse>
                                            (GeneralResponse.class,SetContactPhoneActivity.this){
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            ToastUtil.show(getApplicationContext(),"设置成功");
                                            // Only after the server accepts the number is the
                                            // contact written into the locally held user, so the
                                            // cached user and other listeners see the new value
                                            // only on success.
                                            UserDto newUser = AccountAppUtil.getToken();
                                            newUser.setContact(phone);
                                            MeAppUtil.updateUserDto(SetContactPhoneActivity.this,newUser);
                                            MeUtil.sendInfoChangeBroadcast(SetContactPhoneActivity.this);
                                            finish();
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    private void findViews() {
        phoneEdit = (EditText) findViewById(R.id.activity_set_contact_et_phone);
        commitView = (TextView) findViewById(R.id.activity_set_contact_tv_commit);
    }
}
