/*
 * Changes the logged-in user's password. The click handler checks the new password and its
 * confirmation for emptiness, a minimum length of six, and equality, then hashes the new password
 * with MD5. changePassword looks up the login user for its token and sends the hash with a null
 * old password. The old-password input is bound but never read.
 */
package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ChangePsdActivity extends BaseActivity {

    //控件
    private ImageView     backButton ;
    private EditText      oldPasswordInput ;
    private EditText      newPasswordInput ;
    private EditText      confirmPasswordInput ;
    private TextView      ensureButton ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psd);
        findViews();
        bindClickListeners();

    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty new password, empty confirmation, length, match. The
                // first failure shows its toast and stops.
                String newpsd = newPasswordInput.getText().toString().trim();
                String repsd = confirmPasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(newpsd)){
                    ToastUtil.show(getApplicationContext(), "密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(repsd)){
                    ToastUtil.show(getApplicationContext(), "请确认密码");
                    return;
                }
                // Both lengths are compared because equality is checked only afterwards. For
                // example, "12345" and "123456" fail here on length, before the mismatch is
                // reported.
                if (newpsd.length() < 6 || repsd.length() < 6){
                    ToastUtil.show(getApplicationContext(), "密码至少为6位");
                    return;
                }
                if (!newpsd.equals(repsd)){
                    ToastUtil.show(getApplicationContext(), "两次密码不一致");
                    return;
                }
                // Only the MD5 hash leaves this method, and the old password goes as null.
                changePassword(null, Md5Utils.md5(newpsd));
            }
        });
    }

    /**
     * 更改密码
     * @param oldPsd
     * @param newPsd
     */
    private void changePassword(final String oldPsd, final String newPsd) {
        // A null user makes the click do nothing. Failures get only BaseHttpCallBack's default
        // handling; success shows a toast and closes the screen.
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto == null){
                    return;
                }
                UserHttpHelper.getInstance(ChangePsdActivity.this).updatePassword(
                        userDto.getToken(),oldPsd,newPsd,
                        new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChangePsdActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                ToastUtil.show(getApplicationContext(), "修改密码成功");
                                ChangePsdActivity.this.finish();
                            }
                        });
            }
        });
    }


    //绑定控件Id
    private void findViews() {
        // The old-password field is found here, but no code in this class reads its text.
        backButton = (ImageView) findViewById(R.id.activity_change_psd_iv_back);
        oldPasswordInput = (EditText) findViewById(R.id.activity_change_psd_et_oldpsd);
        newPasswordInput = (EditText) findViewById(R.id.activity_change_psd_et_newpsd);
        confirmPasswordInput = (EditText) findViewById(R.id.activity_change_psd_et_renewpsd);
        ensureButton = (TextView) findViewById(R.id.activity_change_psd_tv_ensure);
    }
}
