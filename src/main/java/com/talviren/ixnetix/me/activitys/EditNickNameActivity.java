/*
 * Lets the user change their nickname; the launching Intent supplies a token and the current
 * nickname, which is prefilled. Submitting a non-empty trimmed name sends it through
 * UserHttpHelper.modifyUserInfo. On success, the locally held UserDto gets the new nickname and is
 * saved through MeAppUtil, an info-change broadcast is sent, and the activity closes.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class EditNickNameActivity extends BaseActivity{

    private ImageView backIcon;
    private EditText nickNameEditText;
    private ImageView clearIcon;
    private TextView submitTextView;

    private String token;
    private String initialNickName;

    /**
     * Runs after findViews because it writes the current nickname into the EditText. A missing
     * token shows a toast and calls finish().
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        token = intent.getStringExtra("TOKEN");
        initialNickName = intent.getStringExtra("NICKNAME");
        if (token == null) {
            ToastUtil.show(getApplicationContext(), "toaken为空");
            finish();
        }
        if (initialNickName != null) {
            nickNameEditText.setText(initialNickName);
        }
    }

    /**
     * Only the nickname position of modifyUserInfo is filled; every other field argument is passed
     * as null.
     */
    private void saveNickName(final String nickName) {
        UserHttpHelper.getInstance(this)
                .modifyUserInfo(token, null, null, null, nickName, null, null, null, null, null, null, null, null, null, null,
                new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        // The UserDto from AccountAppUtil.getToken is changed in place and then
                        // passed to MeAppUtil.updateUserDto. The broadcast is sent after the save,
                        // so receivers see the stored value.
                        UserDto userDto = AccountAppUtil.getToken();
                        userDto.setNickName(nickName);
                        MeAppUtil.updateUserDto(EditNickNameActivity.this, userDto);
                        MeUtil.sendInfoChangeBroadcast(EditNickNameActivity.this);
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
        // The clear icon only empties the box; nothing is sent.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameEditText.setText("");
            }
        });
        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input made only of whitespace trims to empty and is rejected with a toast.
                String nickName = nickNameEditText.getText().toString().trim();
                if (nickName.equals("")) {
                    ToastUtil.show(getApplicationContext(), "请输入昵称");
                    return;
                }
                saveNickName(nickName);
            }
        });

    }

    private void findViews() {
        backIcon = (ImageView) findViewById(R.id.activity_edit_nickname_iv_back);
        nickNameEditText = (EditText) findViewById(R.id.activity_edit_nickname_et_nickname);
        clearIcon = (ImageView) findViewById(R.id.activity_edit_nickname_iv_clear);
        submitTextView = (TextView) findViewById(R.id.activity_edit_nickname_tv_submit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are bound before loadIntentData fills them, and listeners are attached last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        findViews();
        loadIntentData();
        bindListeners();
    }
}
