/*
 * Shows a paged, searchable list of shops in an XRecyclerView, loading pages through
 * UserHttpHelper.getShopList and switching between the list, an empty-result image and an error
 * image. onCreate binds the views, builds the list and its adapter, runs a first refresh and then
 * wires the listeners. Pull-to-refresh, search submit, search cancel and taps on either
 * placeholder image all call loadShops(true). Scrolling to the end calls loadShops(false). Calls
 * share the query text and pageIndex: a refresh captures the query, and later load-more requests
 * reuse it while advancing pageIndex one page at a time.
 */
package com.talviren.ixnetix.me.activitys;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.PersonalstoreAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.talviren.ixnetix.rpc.response.ShopListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.List;

public class CoupunStoreActivity extends BaseActivity{

    private RelativeLayout searchLayout;
    private ImageView searchCancelIcon;
    private EditText searchEditText;
    /**
     * Search text captured at the last refresh. An empty value means no name filter is sent.
     */
    private String query = "";

    private TitleBar titleBar;
    private XRecyclerView recyclerView;

    private ImageView noDataView;
    private ImageView errorView;

    private PersonalstoreAdapter adapter;

    /**
     * Items shown so far. A refresh replaces it and a load-more appends to it.
     */
    private List<ShopDto> shopList;

    /**
     * Zero-based index of the last page requested. Load-more increments it before sending, and an
     * empty or failed load-more page steps it back.
     */
    private int pageIndex = 0;
    /**
     * Sent to the server as the page size, and also used as the threshold for deciding whether
     * more pages exist.
     */
    private int pageSize = 10;

    private void refresh() {
        loadShops(true);
    }

    /**
     * Only a refresh re-reads the search box, so typing without submitting doesn't change what
     * load-more requests. A blank query is sent as a null shop name.
     */
    private void loadShops(final boolean isRefresh) {
        if (isRefresh) {
            query = searchEditText.getText().toString().trim();
        }
        String name = query;
        String shopName = null;
        if (!TextUtils.isEmpty(name)) {
            shopName = name;
        }

        // A refresh always asks for page 0. A load-more increments pageIndex first, so with
        // pageIndex 0 it requests page 1.
        UserHttpHelper.getInstance(this)
                .getShopList(shopName, isRefresh ? 0 : ++pageIndex, pageSize, 2,
                        new BaseHttpCallBack<ShopListResponse>(ShopListResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object rawResponse, ShopListResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        List<ShopDto> temp = response.getData();
                        // A page shorter than pageSize is treated as the last one. For example, 7
                        // of 10 items turns load-more off, and a full 10 turns it back on.
                        if (temp.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        }else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }
                        // A successful refresh resets pageIndex, replaces the list, and shows the
                        // no-data image when page 0 comes back empty.
                        if (isRefresh) {
                            pageIndex = 0;
                            shopList = temp;
                            adapter.setListAll(shopList);
                            if (temp.size() == 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                errorView.setVisibility(View.INVISIBLE);
                                noDataView.setVisibility(View.VISIBLE);
                            }else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.INVISIBLE);
                                errorView.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            // An empty load-more page steps pageIndex back, so the next load-more
                            // asks for the same page again.
                            if (temp.size() == 0) {
                                pageIndex--;
                            }
                            if (temp.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                            // Appending relies on shopList having been set by an earlier
                            // successful refresh.
                            shopList.addAll(temp);
                            adapter.setListAll(shopList);
                        }
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        if (isRefresh) {
                            recyclerView.refreshComplete();
                        }else {
                            recyclerView.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onStarted() {
                        // The progress flag is turned off before the base start handler runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        if (isRefresh) {
                            errorView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }else {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onResultFail(Object rawResponse, ShopListResponse result) {
                        super.onResultFail(rawResponse, result);
                        if (isRefresh) {
                            errorView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }else {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * The adapter is created here, before the first refresh in onCreate, so the success callback
     * has an adapter to fill. The loading listener maps pull-down to refresh and reaching the end
     * to load-more.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PersonalstoreAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadShops(true);
            }

            @Override
            public void onLoadMore() {
                loadShops(false);
            }
        });
    }

    private void bindListeners() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; other actions return false so
                // default handling still runs. A blank search shows a toast and is consumed
                // without sending a request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                        return true;
                    }
                    // Toggles the keyboard away, then reloads from page 0, which re-reads the
                    // trimmed text into query.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    loadShops(true);
                    return true;
                }
                return false;
            }
        });
        // The title bar's right icon swaps the title bar for the search bar.
        titleBar.setRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.GONE);
            }
        });

        searchCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchEditText.setText("");
                loadShops(true);
            }
        });

        // Both placeholder images act as retry buttons that reload from page 0.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadShops(true);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadShops(true);
            }
        });
    }

    private void findViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.activity_coupon_search_rl);
        searchCancelIcon = (ImageView) findViewById(R.id.activity_coupon_search_cancel_iv);
        searchEditText = (EditText) findViewById(R.id.activity_coupon_search_et);

        titleBar = (TitleBar) findViewById(R.id.activity_coupon_titlebar);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_coupon_recyler);
        noDataView = (ImageView) findViewById(R.id.activity_coupon_nodata_view);
        errorView = (ImageView) findViewById(R.id.activity_coupon_error_view);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // findViews must run first because every later step uses the view fields. The first
        // refresh is sent before the listeners are bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupun);
        findViews();
        initRecyclerView();
        refresh();
        bindListeners();
    }
}
