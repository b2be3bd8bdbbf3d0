/*
 * Shows the logged-in seller's goods in a two-column pull-to-refresh grid, lets them search and
 * select items, shows a fee total for the selection, and submits the selection as an appraisal
 * order that goes on to payment. loadGoods drives every fetch: fresh loads read the search box and
 * reset paging, while load-more requests advance pageIndex and roll it back when they fail or come
 * back empty. onDelete rebuilds selectedIds and the fee total from the goods' selected flags, and
 * it also runs after each fresh load. The identify button posts selectedIds and hands the returned
 * order to MeAppUtil.orderPay. The activity closes when an ORDER_PAY_SUCCESS local broadcast
 * arrives.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.MeSpaceItemDecoration;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MeGoodsAndRushtobuyAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalOrderInfoDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AppraisalOrderResponse;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SellerGoodsIdentifyActivity extends BaseActivity implements DeleteListener{

    private TitleBar titleBar;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    /**
     * Keyword of the last fresh load; load-more pages reuse it, so every page of one listing uses
     * the same filter even if the search box is edited in between.
     */
    private String query = "";
    private ImageView cancelIcon;
    private XRecyclerView recyclerView;
    private ImageView noDataView;
    private ImageView errorView;
    private TextView totalPriceView;
    private TextView identifyButton;
    private MyoRDERpAYBroadcastReceiver orderPayReceiver;
    private LocalBroadcastManager broadcastManager;

    private MeGoodsAndRushtobuyAdapter adapter;

    private ArrayList<GoodsDto> goodsList;
    /**
     * Zero-based index of the last page loaded; load-more requests send it pre-incremented and
     * undo the increment when the request fails.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    /**
     * Goods ids currently selected, rebuilt from scratch by onDelete and sent as the appraisal
     * request.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellergoods_identify);
        findViews();
        // The receiver is registered before the login check, so onDestroy, which always
        // unregisters it, has one to remove even when the activity finishes at once.
        registerReceiver();
        initRecycler();
        if (!AccountAppUtil.isLogin()) {
            finish();
        }
        goodsList = new ArrayList<>();
        loadFirstPage();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with registerReceiver in onCreate, so the local broadcast
        // manager stops delivering to a destroyed activity.
        broadcastManager.unregisterReceiver(orderPayReceiver);
        super.onDestroy();
    }

    private void loadFirstPage() {
        loadGoods(true);
    }

    private void initRecycler() {
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFootViewText("拼命加载中","已经全部");
        // Pull-to-refresh reloads page 0 with the current search text; scrolling to the end
        // appends the next page.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadGoods(true);
            }

            @Override
            public void onLoadMore() {
                loadGoods(false);
            }
        });
        // The activity is passed as both arguments: as the context and as the DeleteListener whose
        // onDelete recomputes the selection and fee total.
        adapter = new MeGoodsAndRushtobuyAdapter(this,this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager glm = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(glm);

        int itemSpace = getResources().getDimensionPixelSize(R.dimen.gride_list_margin);
        recyclerView.addItemDecoration(new MeSpaceItemDecoration(itemSpace));
    }

    /**
     * Fetches one page of goods: fresh true requests page 0 and replaces the list, fresh false
     * requests the next page and appends it.
     */
    private void loadGoods(final boolean fresh) {
        if (!AccountAppUtil.isLogin()) {
            finish();
            return;
        }
        String token = AccountAppUtil.getToken().getToken();
        // Only fresh loads read the search box, so load-more keeps the keyword the list was built
        // with.
        if (fresh) {
            query = searchEdit.getText().toString().trim();
        }
        String keyword = query;
        // A blank keyword is sent as null rather than an empty string.
        if (TextUtils.isEmpty(keyword)) {
            keyword = null;
        }
        // The page argument is 0 for fresh loads; for load-more pageIndex is incremented first, so
        // after the first page (0) the request asks for page 1.
        UserHttpHelper.getInstance(this)
                .getGoodsList(1001, token, null, 1,
                        fresh ? 0 : ++pageIndex,
                        pageSize, keyword, null, null, null, null, null,
                        new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class,this) {
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                                // A failed fresh load replaces the grid with the error view; a
                                // failed load-more only undoes the increment, so the next attempt
                                // asks for the same page again.
                                if (fresh) {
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
                                if (fresh) {
                                    recyclerView.refreshComplete();
                                } else {
                                    recyclerView.loadMoreComplete();
                                }
                            }

                            @Override
                            public void onResultFail(Object rawResponse, GoodsListResponse response) {
                                super.onResultFail(rawResponse, response);
                                if (fresh) {
                                    errorView.setVisibility(View.VISIBLE);
                                    noDataView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    pageIndex--;
                                }
                            }

                            @Override
                            public void onResultSuccess(Object rawResponse, GoodsListResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                ArrayList<GoodsDto> newList = response.getData();
                                // A short page means there is nothing further: with pageSize 10, a
                                // page of 7 turns load-more off, while a full page of 10 keeps it
                                // on.
                                if (newList.size() < pageSize) {
                                    recyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    recyclerView.setLoadingMoreEnabled(true);
                                }

                                // A fresh result resets paging, replaces the list and runs
                                // onDelete so the selection and total reflect only the new items'
                                // selected flags.
                                if (fresh) {
                                    pageIndex = 0;
                                    goodsList = newList;
                                    onDelete();
                                    adapter.setListAll(goodsList);
                                    // An empty first page shows the no-data view instead of the
                                    // grid.
                                    if (newList.size() == 0) {
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.INVISIBLE);
                                        errorView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    // An empty page means the incremented index holds nothing, so
                                    // it steps back and a later load-more asks for that index
                                    // again.
                                    if (newList.size() == 0) {
                                        pageIndex--;
                                    }
                                    if (newList.size() < pageSize) {
                                        recyclerView.setNoMore(true);
                                    }
                                    goodsList.addAll(newList);
                                    adapter.setListAll(goodsList);
                                }
                            }

                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }
                        });
    }

    private void bindListeners() {
        // The title bar's right image opens search by swapping the title bar for the search bar.
        titleBar.setRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.GONE);
            }
        });

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling restores the title bar and clears the text before the fresh load, so
                // the query becomes empty and the unfiltered list is fetched.
                searchLayout.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                loadGoods(true);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a fetch; blank input is refused with
                // a toast, and the action is still consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                        return true;
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager
                            .HIDE_NOT_ALWAYS);
                    loadGoods(true);
                    return true;
                }
                // Returning false lets any other editor action get its default handling.
                return false;
            }
        });

        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIds.size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品");
                    return;
                }

                // Copies the ids into an array captured by the callbacks below, so the request
                // carries the selection as it was at the click even if selectedIds changes while
                // the login user is fetched.
                final Integer[] selectedArray = new Integer[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    selectedArray[i] = selectedIds.get(i);
                }
                // The order is posted only when a login user comes back; a null user sends
                // nothing.
                AccountAppUtil.forceGetLoginUser(SellerGoodsIdentifyActivity.this,
                        new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object result) {
                        UserDto user = (UserDto) result;
                        if (user != null) {
                            UserHttpHelper.getInstance(SellerGoodsIdentifyActivity.this)
                                    .addGoodsAppraisal(user.getToken(), selectedArray, null, null
                                            , null, null,
                                            new BaseHttpCallBack<AppraisalOrderResponse>
                    (AppraisalOrderResponse.class, SellerGoodsIdentifyActivity.this) {
                        @Override
                        public void onResultSuccess(Object rawResponse, AppraisalOrderResponse response) {
                            super.onResultSuccess(rawResponse, response);
                            AppraisalOrderInfoDto order = response.getData();
                            // The created order is handed to payment with ORDER_TYPE "4"; the
                            // result returns through the ORDER_PAY_SUCCESS broadcast handled by
                            // the receiver.
                            Map<String,Object> params =new HashMap<>();
                            params.put("ORDER_TYPE","4");
                            params.put("ORDER_DATA",order);
                            MeAppUtil.orderPay(SellerGoodsIdentifyActivity.this,params);
                        }
                    });
                        }
                    }
                });
            }

        });
    }

    /**
     * Binds the view fields; onCreate calls this first because initRecycler and bindListeners use
     * them.
     */
    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_sellergoods_idnetify_titlebar);
        searchLayout = (RelativeLayout) findViewById(R.id
                .activity_sellergoods_idnetify_search_rl);
        searchEdit = (EditText) findViewById(R.id.activity_sellergoods_idnetify_search_et);
        cancelIcon = (ImageView) findViewById(R.id.activity_sellergoods_idnetify_cancel_iv);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_sellergoods_idnetify_recyler);
        noDataView = (ImageView) findViewById(R.id.activity_sellergoods_idnetify_nodata_view);
        errorView = (ImageView) findViewById(R.id.activity_sellergoods_idnetify_error_view);
        totalPriceView = (TextView) findViewById(R.id.activity_sellergoods_idnetify_tv_totalprice);
        identifyButton = (TextView) findViewById(R.id.activity_sellergoods_idnetify_tv_idnetify);

    }

    /**
     * Uses a LocalBroadcastManager, so only broadcasts sent inside this app with action
     * ORDER_PAY_SUCCESS reach the receiver.
     */
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        orderPayReceiver = new MyoRDERpAYBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("ORDER_PAY_SUCCESS");
        broadcastManager.registerReceiver(orderPayReceiver,intentFilter);
    }

    @Override
    public void onDelete() {
        selectedIds.clear();
        for (GoodsDto goodsDto : goodsList) {
            if (goodsDto.getSelected()) {
                selectedIds.add(goodsDto.getGoodsId());
            }
        }
        if (selectedIds.size() > 0) {
            double sum = 0;
            // Each goods item adds its fee once for every selected id that matches its goodsId.
            for (GoodsDto goodsDto : goodsList) {
                for (Integer id : selectedIds) {
                    if (id.intValue() == goodsDto.getGoodsId().intValue()) {
                        double price = goodsDto.getPrice().doubleValue();
                        // fee per item: flat 10 up to 2000, otherwise 0.5% of the price
                        sum += price <= 2000 ? 10 : price * 0.005;
                    }
                }
            }
            // The sum is rounded half-up to two places and shown through doubleValue, so prices
            // 1500 and 4000 give 10 + 20 = 30 and display as "¥30.0".
            totalPriceView.setText("¥" + String.valueOf(new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
            totalPriceView.setTextColor(Color.parseColor("#E51C23"));
        } else {
            totalPriceView.setText("无选中");
            totalPriceView.setTextColor(Color.parseColor("#808080"));

        }
    }

    /**
     * Receives the in-app payment-success broadcast; on that action it toasts that the appraisal
     * request succeeded and closes the screen.
     */
    private class MyoRDERpAYBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action =intent.getAction();
            if("ORDER_PAY_SUCCESS".equals(action)){
                ToastUtil.show(getApplicationContext(),"申请鉴定成功");
                finish();
            }
        }
    }
}
