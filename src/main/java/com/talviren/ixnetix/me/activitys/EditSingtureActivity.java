/*
 * Lets the user edit a signature, with a live counter shown as the current length over 60. The
 * launching Intent supplies the token and the current signature. A non-empty trimmed signature is
 * sent through UserHttpHelper.modifyUserInfo. On success it shows a confirmation toast, updates
 * the stored UserDto via MeAppUtil, broadcasts an info change and closes.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.MeUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;

public class EditSingtureActivity extends BaseActivity {

    private ImageView backIcon;
    private EditText signatureEditText;
    private TextView submitTextView;
    private TextView countTextView;

    private String token;

    /**
     * The counter is set here by hand because the text watcher is attached later, in
     * bindListeners, and never sees this first setText. For example, a 12-character signature
     * shows 12/60. A missing token shows a toast and calls finish().
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        token = intent.getStringExtra("TOKEN");
        String signature = intent.getStringExtra("SIGNATURE");
        if (token == null) {
            ToastUtil.show(getApplicationContext(), "toaken为空");
            finish();
        }
        if (signature != null) {
            signatureEditText.setText(signature);
            countTextView.setText(signatureEditText.getText().toString().length() + "/60");
        }
    }

    /**
     * Only the signature position of modifyUserInfo is filled; the other field arguments are null.
     */
    private void saveSignature(final String signature) {
        UserHttpHelper.getInstance(this)
                .modifyUserInfo(token, null, null, null, null, null, null, null, signature, null, null, null, null, null, null,
                        new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                ToastUtil.show(getApplicationContext(), "修改签名成功");
                                // The UserDto from AccountAppUtil.getToken is changed in place,
                                // saved through MeAppUtil, and then the broadcast goes out so
                                // receivers read the saved value.
                                UserDto userDto = AccountAppUtil.getToken();
                                userDto.setSignature(signature);
                                MeAppUtil.updateUserDto(EditSingtureActivity.this, userDto);
                                MeUtil.sendInfoChangeBroadcast(EditSingtureActivity.this);
                                finish();
                            }
                        });
    }

    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter counts the untrimmed text, but the submitted value is trimmed. So
                // whitespace-only input shows a non-zero count yet is rejected here.
                String signature = signatureEditText.getText().toString().trim();
                if (signature.equals("")) {
                    ToastUtil.show(getApplicationContext(), "签名不能为空");
                    return;
                }
                saveSignature(signature);
            }
        });
        signatureEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                int number = signatureEditText.getText().toString().length();
                countTextView.setText(number + "/60");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void findViews() {
        backIcon = (ImageView) findViewById(R.id.activity_edit_singture_iv_back);
        signatureEditText = (EditText) findViewById(R.id.activity_edit_singture_et_singture);
        countTextView = (TextView) findViewById(R.id.activity_edit_singture_tv_textnumber);
        submitTextView = (TextView) findViewById(R.id.activity_edit_singture_tv_submit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are found first, then filled from the Intent, and listeners are attached last,
        // which is what lets loadIntentData set the counter without the watcher.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_singture);
        findViews();
        loadIntentData();
        bindListeners();
    }
}
