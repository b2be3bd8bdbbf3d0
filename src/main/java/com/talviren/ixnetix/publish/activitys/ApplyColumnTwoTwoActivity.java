/*
 * Collects a column category, a column name and an SMS code, then pays for the column. onCreate
 * binds the views, reads the account phone, builds the category list, requests the categories once
 * and wires the listeners. Get code sends an SMS code and starts MyTask on a Timer; the click
 * handlers and MyTask share countdown and timer. Submit validates the inputs, verifies the code,
 * reloads the login user and only then calls PublishAppUtil.payOrder.
 */
package com.talviren.ixnetix.publish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.publish.PublishAppUtil;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.ChooseColumnBigsortAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumColumnTypeDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AllColumnResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Second step of a column application: category, column name and an SMS code for the account's
 * phone. On success it hands order type "15" to PublishAppUtil.payOrder and closes.
 */
public class ApplyColumnTwoTwoActivity extends BaseActivity {
    private RelativeLayout sortLayout;
    private TextView sortText;
    private EditText columnNameEdit;
    private TextView phoneText;
    private TextView getCodeText;
    private EditText codeEdit;
    private TextView submitText;
    private XRecyclerView recyclerView;
    private ChooseColumnBigsortAdapter adapter;
    private List<ForumColumnTypeDto> columns;
    /**
     * Stays null until a category is picked; submit refuses to continue while it is null.
     */
    private Integer typeId = null;
    private TextView timeText;
    /**
     * Seconds shown in timeText; MyTask decrements it and resets it to 60 when it drops below
     * zero.
     */
    private int countdown = 60;
    /**
     * Set when a countdown starts and cleared by MyTask when it ends; the send callback checks it
     * so a second successful send does not start a second ticking task.
     */
    Timer timer;
    /**
     * Phone taken from the login token in initViews; both sending and verifying the code use this
     * value, not the text shown in phoneText.
     */
    private String phone;

    /**
     * The result is kept in columns because item clicks look up the picked entry there by
     * position; an empty or null list leaves the adapter untouched.
     */
    private void loadColumns() {
        UserHttpHelper.getInstance(this).getAllColumns(0, 40, new BaseHttpCallBack<AllColumnResponse>(AllColumnResponse.class, ApplyColumnTwoTwoActivity.this) {
            @Override
            public void onResultSuccess(Object rawResponse, AllColumnResponse data) {
                super.onResultSuccess(rawResponse, data);
                columns=data.getData();
                if(columns!=null&&columns.size()>0){
                    adapter.setListAll(columns);
                }
            }
        });
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh and load-more are off, so the single loadColumns request is the only
        // source of items.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        adapter=new ChooseColumnBigsortAdapter(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_column_two);
        // initViews must run first because initRecycler and setListeners use the fields it fills,
        // and the adapter must exist before the loadColumns callback hands it data; a finish()
        // inside initViews does not stop these calls.
        initViews();
        initRecycler();
        loadColumns();
        setListeners();

    }

    private void setListeners() {
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, int position) {
                typeId= columns.get(position).getTypeId();
                String name= columns.get(position).getName();
                sortText.setText(name);
                // Hiding the list after a pick brings the form back into view; tapping the
                // category row shows the list again.
                recyclerView.setVisibility(View.GONE);
            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHttpHelper.getInstance(ApplyColumnTwoTwoActivity.this)
                        .sendVerificationCode(phone, 6, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,ApplyColumnTwoTwoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                ToastUtil.show(getApplicationContext(),"验证码已发送");
                                timeText.setVisibility(View.VISIBLE);
                                // Get code stays disabled until MyTask finishes the countdown and
                                // re-enables it.
                                getCodeText.setEnabled(false);

                                if(timer==null){
                                    timer=new Timer();
                                    timer.schedule(new MyTask(),0,1000);
                                }

                            }
                        });
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order category, name, code; the first failure shows its own
                // toast and stops before any request is made.
                if(typeId==null){
                    ToastUtil.show(getApplicationContext(),"请选择分类");
                    return;
                }
                // Trimming makes a name made only of spaces count as empty.
                final String columnName=columnNameEdit.getText().toString().trim();;
                if(TextUtils.isEmpty(columnName)){
                    ToastUtil.show(getApplicationContext(),"请输入专栏名称");
                    return;
                }
                String code=codeEdit.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    ToastUtil.show(getApplicationContext(),"请输入验证码");
                    return;
                }

                UserHttpHelper.getInstance(ApplyColumnTwoTwoActivity.this)
                        .verifyPhoneCode(phone, code, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,ApplyColumnTwoTwoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                // After the code is verified the login user is fetched again; a
                                // user without a token ends here silently and the screen stays
                                // open.
                                AccountAppUtil.forceGetLoginUser(ApplyColumnTwoTwoActivity.this, new OnAppResultCallback<UserDto>() {
                                    @Override
                                    public void onAppResult(UserDto result) {
                                        if(result.getToken()==null){
                                            return;
                                        }

                                        // The map carries the order type plus the chosen typeId
                                        // and trimmed name for payOrder; finish() follows, so this
                                        // form is closed once payOrder has been called.
                                        Map<String,Object> extra=new HashMap<>();
                                        extra.put("ORDER_TYPE","15");
                                        extra.put("SORTID",typeId);
                                        extra.put("NAME",columnName);
                                        PublishAppUtil.payOrder(ApplyColumnTwoTwoActivity.this,extra);
                                        finish();
                                    }
                                });

                            }
                        });

            }
        });
    }
    // Counts the resend delay down once a second and re-enables "get code" when it runs out
    private class MyTask extends TimerTask{

        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the countdown and the view updates are
            // posted to the UI thread, and countdown is changed only there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    timeText.setText(String.valueOf(countdown));
                    // The first tick runs at once and then one follows each second, so the text
                    // reads 59 immediately and 0 after 59 seconds; at 60 seconds countdown reaches
                    // -1 and everything is reset.
                    if(countdown<0){
                        countdown=60;
                        timeText.setVisibility(View.GONE);
                        timeText.setText("60");
                        getCodeText.setEnabled(true);
                        // Clearing timer lets the next successful send pass the null check and
                        // schedule a fresh Timer.
                        timer.cancel();
                        timer.purge();
                        timer=null;
                    }
                }
            });
        }
    }

    private void initViews() {
        sortLayout=(RelativeLayout)this.findViewById(R.id.activity_appcolumn_rl_sort);
        sortText=(TextView)this.findViewById(R.id.activity_appcolumn_tv_sort);
        columnNameEdit=(EditText)this.findViewById(R.id.activity_appcolumn_tv_columnname);
        phoneText=(TextView)this.findViewById(R.id.activity_appcolumn_et_phone);
        getCodeText=(TextView)this.findViewById(R.id.activity_appcolumn_tv_getCode);
        codeEdit=(EditText)this.findViewById(R.id.activity_appcolumn_et_code);
        submitText=(TextView)this.findViewById(R.id.activity_appcolumn_tv_submit);
        recyclerView=(XRecyclerView)this.findViewById(R.id.activity_appcolumn_recyler);
        timeText=(TextView)this.findViewById(R.id.activity_appcolumn_tvtime);
        // The screen closes without a login or with a null or empty phone, since no code could be
        // sent; the null check must come before equals("") so that call cannot throw.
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

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from posting updates to the views of a destroyed
        // activity.
        if(timer!=null){
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
