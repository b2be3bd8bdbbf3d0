/*
 * Sends user feedback. submitFeedback receives the trimmed text, the login token, a fixed type 1,
 * and the app's versionName. Empty text is rejected with a toast before any lookup. The login user
 * is fetched first, and the version is read inside that callback. The screen closes only on a
 * successful response.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;

public class CommitOpinionActivity extends BaseActivity {
    private EditText opinionInput;
    private TextView commitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_opinion);
        //绑定控件Id
        opinionInput = (EditText) findViewById(R.id.activity_commit_opinion_et);
        commitButton = (TextView) findViewById(R.id.activity_commit_opinion_tv_commit);

        //绑定点击事件
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation and the request both happen in submitOpinion; this handler only
                // forwards the click.
                submitOpinion();
            }
        });
    }

    //提交反馈
    private void submitOpinion() {
        final String content = opinionInput.getText().toString().trim();
        // Trimming first means text of only spaces counts as empty and is rejected here.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getApplicationContext(), "内容不能为空");
            return;
        }
        // Uses the application context for the user lookup, while the network helper and callback
        // below use the activity. A null user ends the submit silently.
        AccountAppUtil.forceGetLoginUser(getApplicationContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto == null) {
                    return;
                }

                // "未知" is sent as the version if the package lookup throws NameNotFoundException.
                String ver = "未知";
                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                    ver = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The feedback type is fixed at 1. Failures get only BaseHttpCallBack's default
                // handling, so the screen stays open with its text.
                UserHttpHelper.getInstance(CommitOpinionActivity.this).submitFeedback(
                        userDto.getToken(), content, 1, ver,
                        new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, CommitOpinionActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                ToastUtil.show(getApplicationContext(), "反馈成功");
                                CommitOpinionActivity.this.finish();
                            }
                        });
            }
        });
    }
}
