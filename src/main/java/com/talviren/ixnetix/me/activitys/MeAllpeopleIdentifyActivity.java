/*
 * Hosts a fragment listing all-people appraisals, plus a search bar that takes the place of the
 * title bar. Search and cancel do not pass the typed text; they only send a local "SEARCH_DATA"
 * broadcast for listeners to react to. The fragment is attached in onCreate before the views are
 * bound.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.fragments.MeAllpeopleIdentifyContainorFragment;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;

public class MeAllpeopleIdentifyActivity extends BaseActivity {
    private EditText searchEdit;
    private ImageView searchCancelImage;
    private RelativeLayout searchLayout;
    private TitleBar titleBar;

    private void bindListeners() {
        // Only the keyboard's search action is handled. Blank or whitespace-only input shows a
        // toast and is consumed without a broadcast. Other actions return false, so the default
        // handling still runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                            return true;
                        } else {
                            //隐藏键盘
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            //发送广播到fragment
                            sendSearchBroadcast();
                            return true;
                        }
                }
                return false;
            }
        });
        // The title bar's right image switches to search mode by hiding the title bar and showing
        // the search row.
        titleBar.setRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.GONE);
            }
        });
        // Cancel restores the title bar, clears the field, hides the keyboard and broadcasts again
        // after the text has been cleared.
        searchCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchEdit.setText("");
                //隐藏键盘
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                //发送广播到fragment
                sendSearchBroadcast();
            }
        });
    }

    private void initViews() {
        searchEdit = (EditText) this.findViewById(R.id.me_activity_allpeopleidentify_search_et);
        searchCancelImage = (ImageView) this.findViewById(R.id.me_activity_allpeopleidentify_search_cancel_iv);
        searchLayout = (RelativeLayout) this.findViewById(R.id.me_activity_allpeopleidentify_search_rl);
        titleBar = (TitleBar) this.findViewById(R.id.me_activity_allpeopleidentify_titlebar);
    }

    /**
     * 发送广播到fragment开始搜索
     * */
    private void sendSearchBroadcast() {
        // The intent carries no extras. Only receivers registered through LocalBroadcastManager
        // for this action get it, within this app's process.
        Intent intent=new Intent("SEARCH_DATA");
        LocalBroadcastManager.getInstance(MeAllpeopleIdentifyActivity.this.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_allpeopleidentify);
        // replace puts a new container fragment into the frame each time onCreate runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.me_activity_allpeopleidentify_fl_containor,
                        new MeAllpeopleIdentifyContainorFragment())
                .commit();

        initViews();
        bindListeners();
    }
}
