/*
 * Screen for one forum column: it shows a ColumnChoosenFragment for the column id from the intent
 * and offers a publish button. Tapping publish runs a chain of account checks (logged in, phone
 * bound, real-name status). Depending on the result it starts login, shows a toast, posts a
 * message to the Handler that opens a tip dialog, or opens the publish screen with the column's id
 * and name. The dialog's go button sends the user to phone binding or to real-name certification.
 */
package com.talviren.ixnetix.home.activitys;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.fragments.ColumnChoosenFragment;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ChooseColumnActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout publishLayout;

    private String columnName;
    /**
     * Holds -1 when the intent carries no COLUMNID. That value is still passed to the fragment,
     * but it keeps the id and name out of the publish parameters.
     */
    private int columnId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_column);
        // The extras are read before initViews and showColumnFragment because those use columnName
        // and columnId.
        columnName = getIntent().getStringExtra("NAME");
        columnId = getIntent().getIntExtra("COLUMNID", -1);
        initViews();
        showColumnFragment();
        publishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否登录
                if (!AccountAppUtil.isLogin()) {
                    AccountAppUtil.forceGetLoginUser(ChooseColumnActivity.this, new OnAppResultCallback<UserDto>() {
                        @Override
                        public void onAppResult(UserDto result) {
                            handleUser(result);
                        }

                        private void handleUser(UserDto result) {

                        }
                    });
                    // Returns right after starting login, so the remaining checks run only on a
                    // later tap.
                    return;
                }

                UserDto userDto = AccountAppUtil.getToken();
                // 判断是否绑定手机号
                if (userDto.getPhone() == null) {
                    // Message 1 leads the Handler to the phone-binding dialog; message 2 below
                    // leads to the real-name dialog.
                    handler.sendEmptyMessage(1);
                    return;
                }
                //未实名认证
                if (userDto.getExtStatus() == null) {
                    handler.sendEmptyMessage(2);
                    return;
                }

                //实名已提交，待审核
                if (userDto.getExtStatus() == 1) {
                    ToastUtil.show(getApplicationContext(), "实名认证正在申请中，请耐心等待");
                    return;
                }

                //需重新实名认证
                if (userDto.getExtStatus() == 3) {
                    handler.sendEmptyMessage(2);
                    return;
                }
                // 携带当前栏目信息
                Map<String, Object> params = new HashMap<>();
                // Without a column id the map stays empty, so the publish screen receives no ID or
                // NAME entries.
                if (columnId != -1) {
                    params.put("ID", columnId);
                    params.put("NAME", columnName);
                }
                AccountAppUtil.forceGetLoginUser(ChooseColumnActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        handleUser(result);
                    }

                    private void handleUser(UserDto result) {
                        // A null result leaves the screen unchanged.
                        if (result != null) {
                            HomeAppUtil.openPublishColumn(ChooseColumnActivity.this, params);
                        }
                    }
                });
            }
        });
    }

    // 显示栏目的Fragment
    private void showColumnFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ColumnChoosenFragment columnChoosenFragment = new ColumnChoosenFragment();
        Bundle arguments = new Bundle();
        // LISTTYPE 1 and the column id, which may be -1, reach the fragment through its arguments.
        arguments.putInt("LISTTYPE", 1);
        arguments.putInt("COLUMNID", columnId);

        columnChoosenFragment.setArguments(arguments);
        fragmentManager.beginTransaction().replace(R.id.activity_choose_column_fl_containor, columnChoosenFragment).commit();
    }


    /**
     * Bound to the thread that creates the activity's fields. Returning false lets the Handler's
     * own handleMessage run as well, and codes other than 1 and 2 are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    showTipDialog(1);
                    break;
                case 2:
                    showTipDialog(2);
                    break;
            }
            return false;
        }
    });

    /**
     * Type 1 is the phone-binding prompt and type 2 the real-name prompt. Any other type keeps the
     * layout's default text, and its go button only dismisses.
     */
    private void showTipDialog(final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.home_layout_dialog_coplete, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.setCancelable(true);
        dialog.show();
        TextView tv_content = (TextView) view.findViewById(R.id.dialog_tv_content);
        TextView tv_go = (TextView) view.findViewById(R.id.dialog_tv_go);
        TextView tv_cancel = (TextView) view.findViewById(R.id.dialog_tv_cancel);

        if (type == 1) {
            tv_content.setText("尚未绑定手机号，是否前往绑定？");
        } else if (type == 2) {
            tv_content.setText("尚未实名认证，是否前往实名认证？");
        }

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    HomeAppUtil.bindPhone(ChooseColumnActivity.this);
                } else if (type == 2) {
                    // 前往实名认证
                    HomeAppUtil.openPublishCertification(ChooseColumnActivity.this);
                }
                // On both branches the dialog is dismissed after the target screen is started.
                dialog.dismiss();
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.activity_choose_column_iv_back);
        titleView = (TextView) findViewById(R.id.activity_choose_column_tv_title);
        publishLayout = (LinearLayout) findViewById(R.id.activity_choose_column_ll_publish);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseColumnActivity.this.finish();
            }
        });
        // Without a NAME extra the title keeps the layout's text.
        if (columnName != null) {
            titleView.setText(columnName);
        }

    }
}
