/*
 * Shows the logged-in user's bill list in a pull-to-refresh, load-more list, with an optional type
 * filter picked from a drop-down panel. onCreate finds the views, sets up the list and adapter,
 * starts the first load, then wires the click handlers. Every refresh, retry or filter choice goes
 * through loadAccounts(true), and scrolling to the end calls loadAccounts(false). The fields
 * pageIndex, typeFilter and balances are state shared between these requests and their callbacks:
 * a refresh replaces balances, a load-more appends to it, and the adapter is always handed the
 * whole accumulated list.
 */
package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.AccountAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserBalanceDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AccountListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.List;

/**
 * pageIndex holds the last page asked for by a load-more. It is bumped before the request and
 * rolled back when that page comes back empty or fails, so the next load-more asks for the same
 * page number again.
 */
public class RestMoneyAccountActivity extends BaseActivity {

    //返回按钮
    private ImageView backButton;
    //筛选按钮
    private TextView selectButton;
    //条目
    private XRecyclerView recyclerView;
    //Adapter
    private AccountAdapter adapter;
    //空数据视图
    private ImageView noDataView;
    //错误视图
    private ImageView errorView;
    //筛选按钮点击后出现的布局
    private LinearLayout selectLayout;
    //支出按钮
    private TextView outButton;
    //收入按钮
    private TextView inButton;
    //返现按钮
    private TextView returnButton;
    //当前页码
    private int pageIndex = 0;
    //分页大小
    private int pageSize = 10;
    //类型筛选，为null时不筛选
    private Integer typeFilter = null;
    //筛选项是否显示
    private boolean selectShown = false;
    //账户信息数据集合
    private List<UserBalanceDto> balances;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_restmoney_account);
        // Order matters here: the views must be found before the list is set up, and the adapter
        // must exist before the load callback calls setListAll on it.
        findViews();
        initRecycler();
        loadAccounts(true);
        bindListeners();
    }

    /**
     * 事件监听
     */
    private void bindListeners() {
        //返回按钮事件监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //筛选按钮点击事件
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter panel; each branch flips selectShown and sets the visibility
                // to match the new value, so the flag and the panel stay in step.
                if (selectShown) {
                    selectShown = !selectShown;
                    selectLayout.setVisibility(View.GONE);
                } else {
                    selectShown = !selectShown;
                    selectLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        //筛选弹窗内选择支出点击事件监听
        outButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing a filter closes the panel and reloads from the first page with
                // typeFilter 2; the in and return buttons below do the same with 1 and 3. Nothing
                // in this class sets the filter back to null once it is chosen.
                selectShown = false;
                selectLayout.setVisibility(View.GONE);
                typeFilter = 2;
                loadAccounts(true);
            }
        });
        //筛选弹窗内选择收入按钮点击事件监听
        inButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectShown = false;
                selectLayout.setVisibility(View.GONE);
                typeFilter = 1;
                loadAccounts(true);
            }
        });
        //筛选弹窗内返现按钮点击事件监听
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectShown = false;
                selectLayout.setVisibility(View.GONE);
                typeFilter = 3;
                loadAccounts(true);
            }
        });
        //空数据视图点击事件
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty or error placeholder retries as a fresh first-page load with
                // the current filter.
                loadAccounts(true);
            }
        });
        //错误视图点击事件
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccounts(true);
            }
        });
    }

    /**
     * 获取数据
     *
     * @param refresh 是否刷新
     */
    private void loadAccounts(boolean refresh) {
        // The request is sent only when forceGetLoginUser yields a non-null user; with null,
        // nothing is requested.
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto userDto) {
                if (userDto != null) {
                    // A refresh always asks for page 0, while a load-more pre-increments pageIndex
                    // and asks for that page; for example, from 0 it requests page 1 and pageIndex
                    // becomes 1. The fourth argument is passed as null, and typeFilter goes as the
                    // filter, with null meaning unfiltered.
                    UserHttpHelper
                            .getInstance(RestMoneyAccountActivity.this)
                            .getBillList(
                                    userDto.getToken(),
                                    refresh ? 0 : ++pageIndex,
                                    pageSize,
                                    null,
                                    typeFilter,
                                    new BaseHttpCallBack<AccountListResponse>(AccountListResponse.class, RestMoneyAccountActivity.this) {

                                        @Override
                                        public void onResultSuccess(Object rawResponse, AccountListResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            List<UserBalanceDto> list = response.getData();
                                            // A short page is taken as the end of the data. With
                                            // pageSize 10, a 7-item reply turns load-more off,
                                            // while a reply of exactly 10 items keeps it on.
                                            if (list.size() < pageSize) {
                                                recyclerView.setLoadingMoreEnabled(false);
                                            } else {
                                                recyclerView.setLoadingMoreEnabled(true);
                                            }
                                            // A refresh replaces the stored list with the new page
                                            // and shows exactly one of the list, the empty view or
                                            // the error view, depending on whether the page is
                                            // empty.
                                            if (refresh) {
                                                pageIndex = 0;
                                                balances = list;
                                                adapter.setListAll(balances);
                                                if (list.size() == 0) {
                                                    recyclerView.setVisibility(View.INVISIBLE);
                                                    errorView.setVisibility(View.INVISIBLE);
                                                    noDataView.setVisibility(View.VISIBLE);
                                                } else {
                                                    recyclerView.setVisibility(View.VISIBLE);
                                                    noDataView.setVisibility(View.INVISIBLE);
                                                    errorView.setVisibility(View.INVISIBLE);
                                                }
                                            } else {
                                                // An empty extra page rolls pageIndex back, for
                                                // example from 1 to 0, so the next load-more asks
                                                // for page 1 again.
                                                if (list.size() == 0) {
                                                    pageIndex--;
                                                }
                                                if (list.size() < pageSize) {
                                                    recyclerView.setNoMore(true);
                                                }
                                                // balances must already hold a list from an earlier
                                                // refresh, because it is appended to here and then
                                                // passed whole to the adapter.
                                                balances.addAll(list);
                                                adapter.setListAll(balances);
                                            }
                                        }

                                        @Override
                                        public void onResultFail(Object rawResponse, AccountListResponse response) {
                                            super.onResultFail(rawResponse, response);
                                            // A failed refresh swaps the list for the error view.
                                            // A failed load-more keeps what is shown and only
                                            // undoes the pageIndex increment.
                                            if (refresh) {
                                                errorView.setVisibility(View.VISIBLE);
                                                noDataView.setVisibility(View.INVISIBLE);
                                                recyclerView.setVisibility(View.INVISIBLE);
                                            } else {
                                                pageIndex--;
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {
                                            super.onError(ex, isOnCallback);
                                            // Network or parsing errors are handled the same way
                                            // as a failed result.
                                            if (refresh) {
                                                errorView.setVisibility(View.VISIBLE);
                                                noDataView.setVisibility(View.INVISIBLE);
                                                recyclerView.setVisibility(View.INVISIBLE);
                                            } else {
                                                pageIndex--;
                                            }
                                        }

                                        @Override
                                        public void onHttpFinish() {
                                            super.onHttpFinish();
                                            // Stops whichever indicator matches the request kind,
                                            // so the pull-to-refresh or load-more spinner ends
                                            // once the reply is handled.
                                            if (refresh) {
                                                recyclerView.refreshComplete();
                                            } else {
                                                recyclerView.loadMoreComplete();
                                            }
                                        }
                                    }
                            );
                }
            }
        });
    }

    /**
     * 初始化条目
     */
    private void initRecycler() {
        LinearLayoutManager m = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(m);
        adapter = new AccountAdapter(this);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads page 0 and replaces the list; reaching the end fetches the next
        // page and appends it.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadAccounts(true);
            }

            @Override
            public void onLoadMore() {
                loadAccounts(false);
            }
        });
    }

    /**
     * 绑定
     */
    private void findViews() {
        // Each cast must match the widget type in the layout, or a ClassCastException is thrown
        // when the activity starts.
        backButton = (ImageView) findViewById(R.id.activity_restmoney_account_iv_back);
        selectButton = (TextView) findViewById(R.id.activity_restmoney_account_iv_select);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_restmoney_account_recyler);
        noDataView = (ImageView) findViewById(R.id.factivity_restmoney_account_nodata_view);
        errorView = (ImageView) findViewById(R.id.activity_restmoney_account_error_view);
        selectLayout = (LinearLayout) findViewById(R.id.activity_restmoney_account_ll_select);
        outButton = (TextView) findViewById(R.id.activity_restmoney_account_tv_out);
        inButton = (TextView) findViewById(R.id.activity_restmoney_account_tv_in);
        returnButton = (TextView) findViewById(R.id.activity_restmoney_account_tv_return);
    }
}
