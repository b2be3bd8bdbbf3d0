/*
 * Shows the user's shopping cart as an expandable list of shops and their lines, in a header above
 * a two-column grid of paged recommended goods. Each cart load rebuilds or reuses a
 * TrolleyAdapter, and updateSelection or refresh then walks its selected lines to fill the shared
 * id lists, the price and discount totals, and the footer text. The footer either checks out
 * through AccountActivity or, in discount mode, creates an identification order and opens the
 * payment choice screen. An edit panel holds collect, delete and identify actions. Three local
 * broadcast receivers reload the cart or cancel an identification order while the activity lives.
 */
package com.talviren.ixnetix.mall.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.SpaceItemDecoration;
import com.talviren.ixnetix.mall.adapters.CustomExpandableListView;
import com.talviren.ixnetix.mall.adapters.GrideGoodsAdapter;
import com.talviren.ixnetix.mall.adapters.TrolleyAdapter;
import com.talviren.ixnetix.mall.impls.ICartView;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalOrderInfoDto;
import com.talviren.ixnetix.rpc.model.CartDetailDto;
import com.talviren.ixnetix.rpc.model.CartShopDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AppraisalOrderResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.GetShoppingTrolleyResponse;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the ICartView when it builds each TrolleyAdapter, which gives the adapter
 * refresh and setAllSelected for reporting selection changes back to this screen.
 */
public class ShoppingTrolleyActivity extends BaseActivity implements ICartView {

    private ImageView backButton, noDataImage, errorImage;
    /**
     * One-slot holder that both cart callbacks write the raw response body into, so
     * AccountActivity can be handed the latest cart as the DATA extra; it stays null until a cart
     * response has succeeded.
     */
    private String[] responseCache = new String[1];
    private TextView moreButton, cancelButton;
    private CheckBox allCheckBox;
    private LinearLayout footerLayout;
    private CustomExpandableListView expandableListView;
    private LinearLayout noGoodsLayout;
    private TextView priceSumText;
    private TextView accountButton;
    /**
     * True while the edit panel (identify, collect, delete) replaces the footer; moreButton
     * toggles it, and a created identification order clears it.
     */
    private boolean editing = false;
    private TrolleyAdapter trolleyAdapter;
    private XRecyclerView recyclerView;
    private GrideGoodsAdapter goodsAdapter;
    //普通定义
    private int pageIndex = 0;
    /**
     * Page size for recommended goods; any page shorter than this turns load-more off.
     */
    private int pageSize = 10;
    /**
     * Set by identifyButton. While true, the footer shows discountSum instead of priceSum, and the
     * account button creates an identification order instead of opening checkout.
     */
    private boolean discountMode = false;
    /**
     * Replaced by the response list on refresh and appended to on load-more, then handed whole to
     * the grid adapter.
     */
    private List<GoodsDto> recommendGoods = new ArrayList<>();

    /**
     * Inflated with no parent and added as the XRecyclerView header, so the cart list, tips and
     * empty-cart layout scroll above the goods grid.
     */
    private View headerView;
    private TextView tipsText;

    //全部选中商品id集合
    private ArrayList<Integer> selectedGoodsIds;
    /**
     * Filled in the same loop as selectedGoodsIds, so index i in both lists refers to the same
     * selected cart line. Goods ids feed checkout, identify and collect; cart detail ids feed
     * delete and decide whether the edit buttons are enabled.
     */
    private ArrayList<Integer> selectedCartDetailIds;

    //发现更多
    private LinearLayout moreLayout;
    private TextView identifyButton, collectButton, deleteButton;

    /**
     * Shop list from the most recent successful cart load by either loader; it can be null when
     * the response carries no data.
     */
    private ArrayList<CartShopDto> cartShops;
    /**
     * Plain sum of the selected line prices, sent to AccountActivity as PRICE_SUM.
     */
    private double priceSum;
    /**
     * Per selected line, adds 0.5% of the price when the price is above 2000 and a flat 10
     * otherwise; it is shown only in discount mode.
     */
    private double discountSum;

    /**
     * Shared by all three receivers: onCreate registers them and onDestroy unregisters the same
     * instances.
     */
    private LocalBroadcastManager broadcastManager;
    private MyBargainBroadcastReceiver bargainReceiver;
    private MyCancelidentifyBroadcastReceiver cancelIdentifyReceiver;
    private TroleyChangeReciever trolleyChangeReceiver;

    /**
     * Reloads the cart with loadTrolley whenever a BARGAIN_CHANGE broadcast arrives.
     */
    private class MyBargainBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BARGAIN_CHANGE".equals(intent.getAction())) {
                loadTrolley();
            }
        }
    }

    /**
     * 注册砍价接收
     */
    private void registerBargainReceiver() {
        // Kept in a field so onDestroy can unregister this exact instance.
        bargainReceiver = new MyBargainBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BARGAIN_CHANGE");
        broadcastManager.registerReceiver(bargainReceiver, filter);
    }


    /**
     * Handles CANCEL_IDENTIFY by cancelling the identification order named in the intent.
     */
    private class MyCancelidentifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CANCEL_IDENTIFY".equals(intent.getAction())) {
                // A missing ORDER_ID extra gives -1, and that value is passed on to cancelOrder
                // unchanged.
                int orderId = intent.getIntExtra("ORDER_ID", -1);
                cancelOrder(orderId);
            }
        }
    }

    /**
     * Gets the logged-in user through forceGetLoginUser, then sends cancelAppraisal with that
     * user's token and the order id. A success shows only a toast; the cart is not reloaded here.
     */
    private void cancelOrder(final int orderId) {
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object obj) {
                onUserLoaded((UserDto) obj);
            }

            private void onUserLoaded(UserDto userDto) {
                // With no user, no request is sent.
                if (userDto != null) {
                    UserHttpHelper.getInstance(ShoppingTrolleyActivity.this).cancelAppraisal(userDto.getToken(), orderId, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ShoppingTrolleyActivity.this) {

                        @Override
                        public void onResultSuccess(Object rawResponse, GeneralResponse generalResponse) {
                            super.onResultSuccess(rawResponse, generalResponse);
                            ToastUtil.show(getApplicationContext(), "鉴定取消");
                        }
                    });
                }
            }

        });
    }


    /**
     * Reloads the cart with loadTrolley on a TROLLEY_CHANGE broadcast.
     */
    private class TroleyChangeReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TROLLEY_CHANGE".equals(intent.getAction())) {
                loadTrolley();
            }
        }
    }


    /**
     * Creates an identification order for the given goods ids once the login user is known; this
     * is the discount-mode path of the account button.
     */
    private void identifyGoods(final Integer[] ids) {
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object obj) {
                onUserLoaded((UserDto) obj);
            }

            private void onUserLoaded(UserDto user) {
                // No user means no request and no change to the screen state.
                if (user == null) {
                    return;
                }

                UserHttpHelper.getInstance(ShoppingTrolleyActivity.this).addGoodsAppraisal(user.getToken(), ids, null, null, null, null, new BaseHttpCallBack<AppraisalOrderResponse>(AppraisalOrderResponse.class, ShoppingTrolleyActivity.this) {
                    @Override
                    public void onResultSuccess(Object rawResponse, AppraisalOrderResponse appraisalOrderResponse) {
                        super.onResultSuccess(rawResponse, appraisalOrderResponse);
                        // A success without order data leaves the screen in discount mode, because
                        // the reset below runs only when an order came back.
                        AppraisalOrderInfoDto appOrder = appraisalOrderResponse.getData();
                        if (appOrder != null) {
                            // Opens the payment choice screen with ORDER_TYPE "4" and the order
                            // serialized into a bundle stored under BUNDLE.
                            Intent intent = new Intent(ShoppingTrolleyActivity.this, ChoosePayStyleActivity.class);
                            intent.putExtra("ORDER_TYPE", "4");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ORDER_DATA", appOrder);
                            intent.putExtra("BUNDLE", bundle);
                            startActivity(intent);
                            // Returns the screen to plain checkout mode: edit panel hidden, footer
                            // shown, moreButton label restored.
                            discountMode = false;
                            editing = false;
                            moreButton.setText("更多");
                            allCheckBox.setChecked(false);
                            // updateSelection overwrites this placeholder with the plain sum
                            // unless the adapter is null or has no groups. The adapter's line
                            // selection itself is left as it was.
                            priceSumText.setText("无选中");
                            footerLayout.setVisibility(View.VISIBLE);
                            moreLayout.setVisibility(View.GONE);
                            updateSelection();
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers the CANCEL_IDENTIFY receiver and keeps it in a field for onDestroy.
     */
    private void registerCancelIdentifyReceiver() {
        cancelIdentifyReceiver = new MyCancelidentifyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CANCEL_IDENTIFY");
        broadcastManager.registerReceiver(cancelIdentifyReceiver, filter);
    }

    /**
     * Registers the TROLLEY_CHANGE receiver and keeps it in a field for onDestroy.
     */
    private void registerTrolleyChangeReceiver() {
        trolleyChangeReceiver = new TroleyChangeReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TROLLEY_CHANGE");
        broadcastManager.registerReceiver(trolleyChangeReceiver, filter);
    }

    /**
     * The order matters: the broadcast manager must exist before the receivers register, and
     * findViews must run before initRecycler touches recyclerView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_trolley);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        registerBargainReceiver();
        registerCancelIdentifyReceiver();
        registerTrolleyChangeReceiver();
        findViews();
        initRecycler();
        // Starts the cart and first-page goods loads, and only then attaches the click and loading
        // listeners.
        refreshAll();
        bindListeners();
    }


    /**
     * Unregisters the same three receivers that onCreate registered, before the base teardown
     * runs.
     */
    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(bargainReceiver);
        broadcastManager.unregisterReceiver(cancelIdentifyReceiver);
        broadcastManager.unregisterReceiver(trolleyChangeReceiver);
        super.onDestroy();
    }

    /**
     * Views for the cart list, tips and empty-cart layout live in the inflated header, so they are
     * looked up on headerView and not on the activity.
     */
    private void findViews() {
        backButton = (ImageView) findViewById(R.id.activity_shopping_trolley_iv_back);
        noDataImage = (ImageView) findViewById(R.id.activity_shopping_trolley_nodataimg);
        errorImage = (ImageView) findViewById(R.id.activity_shopping_trolley_errorview);
        moreButton = (TextView) findViewById(R.id.activity_shopping_trolley_tv_more);
        cancelButton = (TextView) findViewById(R.id.activity_shopping_trolley_tv_cancel);
        allCheckBox = (CheckBox) findViewById(R.id.activity_shopping_trolley_cb_allcheck);
        footerLayout = (LinearLayout) findViewById(R.id.activity_shopping_trolley_ll_footer);
        priceSumText = (TextView) findViewById(R.id.activity_shopping_trolley_tv_pricesum);
        accountButton = (TextView) findViewById(R.id.activity_shopping_trolley_tv_account);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_shopping_trolley_choosen_recyler);

        moreLayout = (LinearLayout) findViewById(R.id.activity_shopping_trolley_ll_more);
        identifyButton = (TextView) findViewById(R.id.activity_shopping_trolley_tv_identify);
        collectButton = (TextView) findViewById(R.id.activity_shopping_trolley_tv_collect);
        deleteButton = (TextView) findViewById(R.id.activity_shopping_trolley_tv_delete);
        headerView = getLayoutInflater().inflate(R.layout.layout_shoppingtrolley_header, null);
        expandableListView = (CustomExpandableListView) headerView.findViewById(R.id.activity_shopping_trolley_listview);
        tipsText = (TextView) headerView.findViewById(R.id.activity_shopping_trolley_tv_tips);
        noGoodsLayout = (LinearLayout) headerView.findViewById(R.id.activity_shopping_trolley_tv_nogoods);


        // The header must be added here so it sits above the grid rows that the adapter later
        // supplies.
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Sets up a two-column grid with pull-to-refresh and load-more turned on, and spaces its items
     * using the gride_margin dimension.
     */
    private void initRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        goodsAdapter = new GrideGoodsAdapter(ShoppingTrolleyActivity.this, 1);
        recyclerView.setAdapter(goodsAdapter);
        int space = getResources().getDimensionPixelSize(R.dimen.gride_margin);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));

    }

    /**
     * Loads one page of recommended goods. A refresh asks for page 0 and replaces the list; a
     * load-more asks for the next page and appends it. When the user is not logged in, it returns
     * with no request.
     */
    private void loadGoods(final boolean isRefresh) {
        if (!AccountAppUtil.isLogin()) {
            return;
        }

        String token = AccountAppUtil.getToken().getToken();
        // A refresh does not touch pageIndex before the call. A load-more increments it first:
        // from 0 it requests page 1 and leaves pageIndex at 1.
        UserHttpHelper.getInstance(ShoppingTrolleyActivity.this).chooseCartGoods(token, isRefresh ? 0 : ++pageIndex, pageSize, new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, ShoppingTrolleyActivity.this) {
            @Override
            public void onResultSuccess(Object rawResponse, GoodsListResponse goodsListResponse) {
                super.onResultSuccess(rawResponse, goodsListResponse);
                List<GoodsDto> currentGoods = goodsListResponse.getData();
                // With pageSize 10, a page of 7 items turns load-more off and a full page of 10
                // turns it back on.
                if (currentGoods.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }
                if (isRefresh) {
                    // Resets the counter so the next load-more asks for page 1 again.
                    pageIndex = 0;
                    recommendGoods = currentGoods;
                    goodsAdapter.setListAll(recommendGoods);
                    // An empty first page shows the no-data image; the recycler's own visibility
                    // is left unchanged in that case.
                    if (currentGoods.size() == 0) {
                        errorImage.setVisibility(View.INVISIBLE);
                        noDataImage.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataImage.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // An empty extra page steps pageIndex back, so the next load-more asks for the
                    // same page again.
                    if (currentGoods.size() == 0) {
                        pageIndex--;
                    }
                    if (currentGoods.size() < pageSize) {
                        recyclerView.setNoMore(true);
                    }
                    recommendGoods.addAll(currentGoods);
                    goodsAdapter.setListAll(recommendGoods);
                }

            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                if (isRefresh) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onStarted() {
                // Sets setShowProgress(false) before the base start handling runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (isRefresh) {
                    errorImage.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.INVISIBLE);
                } else {
                    pageIndex--;
                }
            }

            @Override
            public void onResultFail(Object rawResponse, GoodsListResponse goodsListResponse) {
                super.onResultFail(rawResponse, goodsListResponse);
                if (isRefresh) {
                    errorImage.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.INVISIBLE);
                } else {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * Reloads the cart after a broadcast, delete or checkout. It clears select-all and rebuilds
     * the selection lists and the footer from the new adapter.
     */
    private void loadTrolley() {
        if (!AccountAppUtil.isLogin()) {
            return;
        }

        String token = AccountAppUtil.getToken().getToken();
        UserHttpHelper.getInstance(ShoppingTrolleyActivity.this).getShoppingCart(token, new BaseHttpCallBack<GetShoppingTrolleyResponse>(GetShoppingTrolleyResponse.class, ShoppingTrolleyActivity.this) {

            @Override
            public void onResultSuccess(Object rawResponse, GetShoppingTrolleyResponse getShoppingTrolleyResponse) {
                // The empty branch still installs an adapter, built on an empty list, so
                // updateSelection finds zero groups and returns early. The footer's visibility is
                // not changed there.
                cartShops = getShoppingTrolleyResponse.getData();
                if (cartShops == null || cartShops.size() <= 0) {
                    expandableListView.setVisibility(View.GONE);
                    tipsText.setVisibility(View.GONE);
                    noGoodsLayout.setVisibility(View.VISIBLE);
                    trolleyAdapter = new TrolleyAdapter(ShoppingTrolleyActivity.this, new ArrayList<CartShopDto>(), ShoppingTrolleyActivity.this);
                    expandableListView.setAdapter(trolleyAdapter);
                    priceSumText.setText("无选中");
                } else {
                    // Always builds a fresh adapter from the new data, unlike the first load,
                    // which reuses an existing one.
                    trolleyAdapter = new TrolleyAdapter(ShoppingTrolleyActivity.this, cartShops, ShoppingTrolleyActivity.this);
                    expandableListView.setAdapter(trolleyAdapter);
                    expandableListView.setGroupIndicator(null);
                    trolleyAdapter.getGroupCount();
                    // Expands every shop group so all cart lines show, and the group arrow is
                    // removed.
                    for (int i = 0; i < trolleyAdapter.getGroupCount(); i++) {
                        expandableListView.expandGroup(i);
                    }
                    trolleyAdapter.notifyDataSetInvalidated();
                }
                // setChecked(false) does not fire the click listener, so selectAll(false) is not
                // called here; the new adapter carries its own selection state.
                allCheckBox.setChecked(false);
                // Rebuilds the id lists, the totals and the button states from the adapter just
                // installed.
                updateSelection();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Keeps the raw response body for the checkout intent.
                responseCache[0] = result;
            }

            @Override
            public void onResultFail(Object rawResponse, GetShoppingTrolleyResponse getShoppingTrolleyResponse) {
                super.onResultFail(rawResponse, getShoppingTrolleyResponse);
            }
        });
    }

    /**
     * Starts the first cart load and the first goods page in parallel requests.
     */
    private void refreshAll() {
        loadTrolleyAndEnableCheck();
        loadGoods(true);
    }


    /**
     * First cart load. Select-all is enabled only when the cart is non-empty and every line has
     * status 1. For example, one shop with line statuses 1 and 2 leaves it disabled. This path
     * does not call updateSelection, so the price text keeps its layout value until the selection
     * changes.
     */
    private void loadTrolleyAndEnableCheck() {
        if (!AccountAppUtil.isLogin()) {
            return;
        }

        String token = AccountAppUtil.getToken().getToken();
        UserHttpHelper.getInstance(ShoppingTrolleyActivity.this).getShoppingCart(token, new BaseHttpCallBack<GetShoppingTrolleyResponse>(GetShoppingTrolleyResponse.class, ShoppingTrolleyActivity.this) {

            @Override
            public void onResultSuccess(Object rawResponse, GetShoppingTrolleyResponse getShoppingTrolleyResponse) {
                cartShops = getShoppingTrolleyResponse.getData();
                // For an empty or null cart, only the checkbox is disabled; the list, tips and
                // footer keep their layout visibility, and the id lists stay null until
                // updateSelection creates them.
                if (cartShops == null || cartShops.size() <= 0) {
                    allCheckBox.setEnabled(false);
                } else {
                    allCheckBox.setEnabled(true);
                    for (CartShopDto c : cartShops) {
                        List<CartDetailDto> cartDetails = c.getCartDetail();
                        for (CartDetailDto detail : cartDetails) {
                            //状态不为1时禁用全选
                            int status = detail.getStatus();
                            if (status != 1) {
                                allCheckBox.setEnabled(false);
                            }
                        }
                    }
                    // Fresh lists, so later size checks in the listeners find objects rather than
                    // null.
                    selectedGoodsIds = new ArrayList<>();
                    selectedCartDetailIds = new ArrayList<>();

                    // On the first load the adapter is null, so it is built from cartShops here.
                    if (trolleyAdapter == null) {
                        trolleyAdapter = new TrolleyAdapter(ShoppingTrolleyActivity.this, cartShops, ShoppingTrolleyActivity.this);
                    }
                    expandableListView.setAdapter(trolleyAdapter);
                    footerLayout.setVisibility(View.VISIBLE);
                    noGoodsLayout.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                    tipsText.setVisibility(View.VISIBLE);
                    expandableListView.setGroupIndicator(null);
                    trolleyAdapter.getGroupCount();
                    for (int i = 0; i < trolleyAdapter.getGroupCount(); i++) {
                        expandableListView.expandGroup(i);
                    }

                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                responseCache[0] = result;
            }

            @Override
            public void onResultFail(Object rawResponse, GetShoppingTrolleyResponse getShoppingTrolleyResponse) {
                super.onResultFail(rawResponse, getShoppingTrolleyResponse);
            }
        });
    }


    /**
     * Wires pull-to-refresh and load-more to loadGoods, then the back, select-all, footer and
     * edit-panel controls.
     */
    private void bindListeners() {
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
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGoodsIds.size() > 0) {
                    return;
                } else {
                    ToastUtil.show(getApplicationContext(), "请选择商品");
                }


            }
        });
        // Any change to checked, whether from a tap or from setChecked(true) as in setAllSelected,
        // selects every line in the adapter. A change to unchecked does nothing in this listener.
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (trolleyAdapter != null) {
                        trolleyAdapter.selectAll(true);
                    }
                }
            }
        });
        // Runs only on taps. When a tap leaves the box unchecked, it clears the selection of every
        // line; programmatic setChecked(false) calls never reach this code.
        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allCheckBox.isChecked() == false) {
                    trolleyAdapter.selectAll(false);
                }
            }
        });
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list can be null if no cart load or selection update has run yet, which is
                // why null counts as nothing selected.
                if (selectedGoodsIds == null || selectedGoodsIds.size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "无选中商品");
                } else {
                    if (!discountMode) {
                        // Checkout gets TYPE "3", the cached raw cart response, the selected goods
                        // ids and the plain price sum. Request code 1000 is matched in
                        // onActivityResult.
                        Intent intent = new Intent(ShoppingTrolleyActivity.this, AccountActivity.class);
                        intent.putExtra("TYPE", "3");
                        intent.putExtra("DATA", responseCache[0]);
                        intent.putIntegerArrayListExtra("SELECTED", selectedGoodsIds);
                        intent.putExtra("PRICE_SUM", priceSum);
                        startActivityForResult(intent, 1000);
                    } else {
                        // Copies the goods ids into the Integer array that the identification
                        // request takes.
                        Integer[] ids = new Integer[selectedGoodsIds.size()];
                        for (int i = 0; i < selectedGoodsIds.size(); i++) {
                            ids[i] = selectedGoodsIds.get(i);
                        }
                        identifyGoods(ids);
                    }
                }
            }
        });


        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode swaps the footer for the edit panel and sets the edit label
                // on moreButton.
                editing = !editing;
                if (editing) {
                    moreButton.setText("取消");
                    footerLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setText("更多");
                    footerLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                    // Leaving edit mode also drops discount mode and recomputes, so the footer
                    // goes back to the plain sum.
                    discountMode = false;
                    updateSelection();
                }
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the selected goods by goods id for the logged-in user; a success shows
                // the server's report text and leaves the cart and selection as they are.
                if (selectedCartDetailIds == null || selectedCartDetailIds.size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品");
                } else {
                    final Integer[] ids = new Integer[selectedGoodsIds.size()];
                    for (int i = 0; i < selectedGoodsIds.size(); i++) {
                        ids[i] = selectedGoodsIds.get(i);
                    }
                    AccountAppUtil.forceGetLoginUser(ShoppingTrolleyActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object obj) {
                            onUserLoaded((UserDto) obj);
                        }

                        private void onUserLoaded(UserDto user) {
                            if (user != null) {
                                UserHttpHelper.getInstance(ShoppingTrolleyActivity.this).collectGoods(user.getToken(), ids, 2, 1, 1, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ShoppingTrolleyActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse generalResponse) {
                                        super.onResultSuccess(rawResponse, generalResponse);
                                        ToastUtil.show(getApplicationContext(), generalResponse.getReport());
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes by cart detail id, not goods id, because the request removes cart lines.
                if (selectedCartDetailIds == null || selectedCartDetailIds.size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品");
                } else {
                    final Integer[] ids = new Integer[selectedCartDetailIds.size()];
                    for (int i = 0; i < selectedCartDetailIds.size(); i++) {
                        ids[i] = selectedCartDetailIds.get(i);
                    }
                    AccountAppUtil.forceGetLoginUser(ShoppingTrolleyActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object obj) {
                            onUserLoaded((UserDto) obj);
                        }

                        private void onUserLoaded(UserDto user) {
                            if (user != null) {
                                UserHttpHelper.getInstance(ShoppingTrolleyActivity.this).removeCartItems(user.getToken(), ids, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ShoppingTrolleyActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse generalResponse) {
                                        super.onResultSuccess(rawResponse, generalResponse);
                                        ToastUtil.show(getApplicationContext(), generalResponse.getReport());
                                        // Clears the selection and resets the footer before
                                        // loadTrolley rebuilds the lists from the reloaded cart.
                                        selectedGoodsIds.clear();
                                        selectedCartDetailIds.clear();
                                        priceSumText.setText("无选中");
                                        allCheckBox.setChecked(false);
                                        loadTrolley();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns on discount mode and shows the footer again, so the account button now
                // starts identification. editing stays true, so moreButton keeps its edit label.
                if (selectedCartDetailIds == null || selectedCartDetailIds.size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品");
                } else {
                    discountMode = true;
                    footerLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                    updateSelection();
                }
            }
        });

    }

    /**
     * Recomputes the selection from the adapter in one pass over groups and their children: it
     * clears both id lists, zeroes the totals, then adds each selected line's price, goods id and
     * cart detail id. For example, selected lines at 3000 and 500 give priceSum 3500.0 and
     * discountSum 15 + 10 = 25.
     */
    private void updateSelection() {
        if (selectedGoodsIds == null) {
            selectedGoodsIds = new ArrayList<>();
        }
        if (selectedCartDetailIds == null) {
            selectedCartDetailIds = new ArrayList<>();
        }

        selectedGoodsIds.clear();
        selectedCartDetailIds.clear();

        priceSum = 0;
        discountSum = 0.0;
        // With no adapter or no groups, it returns after clearing, so the price text and
        // edit-button states keep whatever they showed before.
        if (trolleyAdapter == null) {
            return;
        }
        if (trolleyAdapter.getGroupCount() <= 0) {
            return;
        }

        for (int j = 0; j < trolleyAdapter.getGroupCount(); j++) {

            for (int o = 0; o < trolleyAdapter.getChildrenCount(j); o++) {
                if (trolleyAdapter.getChildDetail(j, o).getIsChildSelected() == true) {
                    double x = trolleyAdapter.getChildDetail(j, o).getPrice().doubleValue();
                    // The comparison is strict: a 2000 line adds a flat 10, while a 3000 line adds
                    // 3000 × 0.005 = 15.
                    if (x > 2000.0) {
                        discountSum = discountSum + x * 0.005;
                    } else {
                        discountSum = discountSum + 10;
                    }
                    priceSum = priceSum + trolleyAdapter.getChildDetail(j, o).getPrice().doubleValue();
                    selectedGoodsIds.add(trolleyAdapter.getChildDetail(j, o).getGoodsId());
                    selectedCartDetailIds.add(trolleyAdapter.getChildDetail(j, o).getCartDetailId());
                }
            }
        }
        // Plain double concatenation, so 3500 shows as "3500.0元".
        priceSumText.setText(priceSum + "元");
        if (discountMode) {
            // In discount mode the footer shows discountSum rounded half-up to two decimals. A
            // 2100 line gives 2100 × 0.005, rounded to 10.5 and shown as "10.5元".
            priceSumText.setText(String.valueOf(new BigDecimal(discountSum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + "元");
        }
        // The edit buttons are greyed and disabled exactly when no cart line is selected, and red
        // and enabled otherwise.
        if (selectedCartDetailIds.size() <= 0) {
            identifyButton.setBackground(getResources().getDrawable(R.drawable.text_all_grey_bac));
            collectButton.setBackground(getResources().getDrawable(R.drawable.text_all_grey_bac));
            deleteButton.setBackground(getResources().getDrawable(R.drawable.text_all_grey_bac));
            identifyButton.setEnabled(false);
            collectButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            identifyButton.setBackground(getResources().getDrawable(R.drawable.text_all_red_bac));
            collectButton.setBackground(getResources().getDrawable(R.drawable.text_all_red_bac));
            deleteButton.setBackground(getResources().getDrawable(R.drawable.text_all_red_bac));
            identifyButton.setEnabled(true);
            collectButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }


    @Override
    public void delete() {


    }


    /**
     * ICartView callback with the same computation as updateSelection but without its guards, so
     * it relies on trolleyAdapter being set when it is called.
     */
    @Override
    public void refresh() {


        if (selectedGoodsIds == null) {
            selectedGoodsIds = new ArrayList<>();
        }
        if (selectedCartDetailIds == null) {
            selectedCartDetailIds = new ArrayList<>();
        }

        selectedGoodsIds.clear();
        selectedCartDetailIds.clear();
        priceSum = 0;
        discountSum = 0.0;
        for (int j = 0; j < trolleyAdapter.getGroupCount(); j++) {
            for (int o = 0; o < trolleyAdapter.getChildrenCount(j); o++) {
                if (trolleyAdapter.getChildDetail(j, o).getIsChildSelected() == true) {

                    double x = trolleyAdapter.getChildDetail(j, o).getPrice().doubleValue();
                    if (x > 2000.0) {
                        discountSum = discountSum + x * 0.005;
                    } else {
                        discountSum = discountSum + 10;
                    }
                    priceSum = priceSum + trolleyAdapter.getChildDetail(j, o).getPrice().doubleValue();
                    selectedGoodsIds.add(trolleyAdapter.getChildDetail(j, o).getGoodsId());
                    selectedCartDetailIds.add(trolleyAdapter.getChildDetail(j, o).getCartDetailId());
                }
            }
        }
        priceSumText.setText(priceSum + "元");
        if (discountMode) {
            priceSumText.setText(String.valueOf(new BigDecimal(discountSum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + "元");
        }
        if (selectedCartDetailIds.size() <= 0) {
            identifyButton.setBackground(getResources().getDrawable(R.drawable.text_all_grey_bac));
            collectButton.setBackground(getResources().getDrawable(R.drawable.text_all_grey_bac));
            deleteButton.setBackground(getResources().getDrawable(R.drawable.text_all_grey_bac));
            identifyButton.setEnabled(false);
            collectButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            identifyButton.setBackground(getResources().getDrawable(R.drawable.text_all_red_bac));
            collectButton.setBackground(getResources().getDrawable(R.drawable.text_all_red_bac));
            deleteButton.setBackground(getResources().getDrawable(R.drawable.text_all_red_bac));
            identifyButton.setEnabled(true);
            collectButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }


    /**
     * setChecked(true) fires the change listener and so selects all lines; setChecked(false) only
     * unchecks the box and leaves the line selection unchanged.
     */
    @Override
    public void setAllSelected(boolean b) {
        allCheckBox.setChecked(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the checkout request code and only when a result intent came back. It
        // clears the selection and footer, then reloads the cart so lines removed by checkout
        // disappear.
        if (requestCode == 1000 && data != null) {
            selectedGoodsIds.clear();
            selectedCartDetailIds.clear();
            // Refreshes the current list before the reload replaces its adapter.
            trolleyAdapter.notifyDataSetChanged();
            priceSumText.setText("无选中");
            allCheckBox.setChecked(false);
            loadTrolley();
        }
    }
}
