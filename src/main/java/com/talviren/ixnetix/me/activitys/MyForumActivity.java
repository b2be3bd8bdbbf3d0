/*
 * Hosts MyForumCntainorFragment in its container and adds a search bar that swaps places with the
 * title bar. Confirming a non-empty search or cancelling the search both send a local broadcast
 * with the action SEARCH_DATA. The activity keeps no search state of its own, and the broadcast
 * carries only its action string.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.fragments.MyForumCntainorFragment;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;

public class MyForumActivity extends BaseActivity {
    private TitleBar titleBar;
    private RelativeLayout searchLayout;
    private ImageView searchCancelView;
    private EditText searchEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myforum);
        findViews();
        FragmentManager fm = getSupportFragmentManager();
        // replace is used rather than add, so anything already in the container is swapped out.
        // bindListeners runs after findViews because it uses the view fields set there.
        fm.beginTransaction().replace(R.id.activity_my_forum_fl_containor, new MyForumCntainorFragment()).commit();
        bindListeners();
    }

    private void bindListeners() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 3 is EditorInfo.IME_ACTION_SEARCH. An empty or blank entry only shows a toast
                // and is consumed without broadcasting.
                if(actionId == 3){
                    String searchText = searchEditText.getText().toString().trim();
                    if(TextUtils.isEmpty(searchText)){
                        ToastUtil.show(getApplicationContext(),"请输入搜索内容");
                        return true;
                    }
                    InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Closes the keyboard opened for typing before the search is announced.
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    sendSearchBroadcast();
                    return true;
                }
                return false;
            }
        });
        titleBar.setRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.GONE);
            }
        });

        searchCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleBar.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                // The text is cleared before broadcasting, so cancelling also announces a search
                // while the box is empty.
                searchEditText.setText("");
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                sendSearchBroadcast();
            }
        });
    }

    private void sendSearchBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // SEARCH_DATA get it. No extras are attached.
        Intent intent = new Intent("SEARCH_DATA");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_me_myforum_titlebar);
        searchLayout = (RelativeLayout) findViewById(R.id.activity_me_myforum_search_rl);
        searchCancelView = (ImageView) findViewById(R.id.activity_me_myforum_search_cancel_iv);
        searchEditText = (EditText) findViewById(R.id.activity_me_myforum_search_et);
    }
}
