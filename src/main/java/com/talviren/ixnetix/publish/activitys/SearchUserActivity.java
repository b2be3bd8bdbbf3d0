/*
 * Lets the user search users by name in a paged list, by tapping the search icon, pressing the
 * keyboard search key or pulling to refresh, with more pages loaded on pull-up. search(true)
 * starts a new result list from page 0, while search(false) appends the next page for the key in
 * query. pageIndex, query and shops carry that state between requests. Each response decides which
 * of the list, the no-data image or the error image is visible, and whether the list still offers
 * to load more. Cancel and commit both close the screen without setting a result.
 */
package com.talviren.ixnetix.publish.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.SearchUserAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.talviren.ixnetix.rpc.response.ShopListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends BaseActivity {

    private SearchUserAdapter adapter;

    private EditText searchEditText;
    private ImageView searchIcon;
    private TextView cancelView;
    private XRecyclerView recyclerView;
    private ImageView noDataView;
    private ImageView errorView;
    private TextView commitView;
    /**
     * Holds -1 when the starting intent has no "appraisalId" extra; any other value only changes
     * the commit button label in initViews.
     */
    private int appraisalId;

    /**
     * Index of the next page a load-more requests; a refresh always fetches page 0 and then sets
     * this to 1.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Search key of the list being shown, so that a load-more keeps paging the same results even
     * if the field was edited after the search.
     */
    private String query = "";
    private List<ShopDto> shops = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        Intent intent = getIntent();
        appraisalId = intent.getIntExtra("appraisalId", -1);

        initViews();
        initRecyclerView();
        initListeners();
    }

    private void initViews() {
        searchEditText = (EditText) findViewById(R.id.activity_search_user_et);
        searchIcon = (ImageView) findViewById(R.id.activity_search_user_iv_search);
        cancelView = (TextView) findViewById(R.id.activity_search_user_tv_cancel);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_search_user_recyler);
        noDataView = (ImageView) findViewById(R.id.activity_search_user_iv_nodata);
        errorView = (ImageView) findViewById(R.id.activity_search_user_iv_errorview);
        commitView = (TextView) findViewById(R.id.activity_search_tv_commit);

        if (appraisalId != -1) {
            commitView.setText("邀请");
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new SearchUserAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        // 搜索
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is trimmed first, so input of only spaces counts as empty and gets the
                // toast instead of a request.
                if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                    return;
                }
                search(true);
            }
        });

        // 软键盘 搜索key
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed here; returning false for any other action
                // leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                        ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                        return true;
                    }
                    // 关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    search(true);
                    return true;
                }
                return false;
            }
        });

        // 取消
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Like cancel, commit only finishes the activity and passes no selection back.
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 下拉刷新 和 上提加载
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                search(false);
            }

            @Override
            public void onRefresh() {
                search(true);
            }
        });
    }

    /**
     * Sends one page request: with refresh true it takes the key from the field and asks for page
     * 0, otherwise it asks for page pageIndex with the stored query; the callbacks then update
     * pageIndex, shops and the visible views.
     */
    private void search(final boolean refresh) {
        // A refresh reads the key from the field, and a load-more reuses the key of the shown list.
        String searchKey = refresh ? searchEditText.getText().toString().trim() : query;
        // With no key no request is sent, so no callback runs for this call.
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        // Saved before the request so later load-more calls page through this same key.
        query = searchKey;

        UserHttpHelper.getInstance(this).searchUserByName(searchKey, refresh ? 0 : pageIndex, pageSize, new BaseHttpCallBack<ShopListResponse>(ShopListResponse.class, this) {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

                // Only a failed refresh swaps in the error image; a failed load-more keeps the
                // shown list and leaves pageIndex unchanged, so the next pull-up asks for the same
                // page again.
                if (refresh) {
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onHttpFinish() {
                // Runs after the request ends, whatever the outcome, and stops whichever loading
                // indicator this call belongs to.
                super.onHttpFinish();
                if (refresh) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onResultFail(Object rawResponse, ShopListResponse srsp) {
                super.onResultFail(rawResponse, srsp);

                if (refresh) {
                    errorView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onResultSuccess(Object rawResponse, ShopListResponse response) {
                super.onResultSuccess(rawResponse, response);

                List<ShopDto> data = response.getData();
                // A page shorter than pageSize means the results have run out. With pageSize 10, a
                // page of 10 items keeps load-more on, and a page of 4 turns it off.
                if (data.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }

                if (refresh) {
                    // Page 0 has just been loaded, so the next load-more must ask for page 1.
                    pageIndex = 1;
                    // shops now refers to the response list itself, and later pages are appended
                    // to that same list.
                    shops = data;
                    adapter.setListAll(shops);
                    if (data.size() == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Example: after a refresh returned 10 items, a load-more of page 1 returns 4;
                    // the list is marked as having no more, pageIndex becomes 2 and shops holds 14
                    // items.
                    if (data.size() < pageSize) recyclerView.setNoMore(true);
                    pageIndex++;
                    shops.addAll(data);
                    adapter.setListAll(shops);
                }
            }
        });
    }
}
