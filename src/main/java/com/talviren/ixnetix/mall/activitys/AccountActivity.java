/*
 * Checkout screen that builds and submits an order in one of two modes. TYPE "1" or "2" handles a
 * single goods item passed in as a serialized GoodsDto. TYPE "3" handles cart items passed in as
 * cart JSON plus the selected goods ids. onCreate binds the views, then initData loads the default
 * address, the goods or cart data, and the coupon list. Payment stays disabled until an address is
 * stored, either by the default-address request or by the address picker through the handler. Cart
 * items are grouped into one order per seller, and postage is charged once per seller. Coupon
 * picks from the adapter come back through onSelected and update the shown total. A successful
 * save opens ChoosePayStyleActivity with the returned order, then this screen finishes.
 */
package com.talviren.ixnetix.mall.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.MallDaijinquanAdapter;
import com.talviren.ixnetix.mall.adapters.SelectedGoodsAdapter;
import com.talviren.ixnetix.mall.impls.DaijinquanListener;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AddOrderDetailDto;
import com.talviren.ixnetix.rpc.model.AddOrderDto;
import com.talviren.ixnetix.rpc.model.CartDetailDto;
import com.talviren.ixnetix.rpc.model.CartShopDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.talviren.ixnetix.rpc.model.UserAddressDto;
import com.talviren.ixnetix.rpc.model.UserCouponDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.CouponListResponse;
import com.talviren.ixnetix.rpc.response.DefaultAddressResponse;
import com.talviren.ixnetix.rpc.response.GetShoppingTrolleyResponse;
import com.talviren.ixnetix.rpc.response.SaveOrderResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.google.gson.Gson;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountActivity extends BaseActivity implements DaijinquanListener{

    private TitleBar titleBar;
    private XRecyclerView recyclerView;
    private RelativeLayout chooseAddressLayout;
    private LinearLayout addressLayout;
    private TextView tvReceiver;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvTotalPrice;
    private TextView payButton;
    /**
     * Ignores the message contents and shows whatever is stored in address, then enables paying;
     * chooseAddress assigns that field before posting here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showAddress(address);
            setPayEnabled(true);
            return false;
        }
    });
    private LinearLayout goodsInfoLayout;   //单个商品的layout
    private ImageView goodsImage;
    private TextView tvDesc;
    private TextView tvTitle;
    private TextView tvGoodsPrice;
    /**
     * Goods id of the single item; submitOrder sends it to saveOrder.
     */
    Integer goodsId;
    /**
     * Cart subtotal from the PRICE_SUM extra (default 0), before postage and coupons.
     */
    private double priceSum;
    /**
     * Goods ids chosen in the cart; loadCartData keeps only the cart lines whose goods id is in
     * this list.
     */
    private ArrayList<Integer> selectedIds;
    private ArrayList<CartDetailDto> selectedCartDetails;
    private Intent intent;
    private String trolleyJson;
    /**
     * One AddOrderDto per seller, built in loadCartData and serialized in submitMultiOrder.
     */
    private ArrayList<AddOrderDto> orders;
    /**
     * "1" or "2" for a single item, "3" for the cart; null when the TYPE extra is absent.
     */
    private String orderType;
    private UserAddressDto address;

    private SelectedGoodsAdapter goodsAdapter;
    /**
     * Coupon for the single-item order; null means no coupon is sent.
     */
    private Integer couponId = null;
    private TextView tvCoupon;
    /**
     * For each seller with items, the goods id at the index picked by the postage pass in
     * loadCartData; handed to SelectedGoodsAdapter.
     */
    private ArrayList<Integer> freeShippingGoodsIds = new ArrayList<>();
    /**
     * Sum over sellers of the one postage charged per seller.
     */
    private double postageTotal = 0;
    private ImageView priceIcon;
    private GoodsDto goods;

    private List<UserCouponDto> coupons;
    private String orderJson;
    private TextView tvPostage;
    /**
     * Server coupons with an empty UserCouponDto placed first, so adapter positions and the
     * daiinquanId indexes read in submitMultiOrder line up with it.
     */
    private List<UserCouponDto> couponList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        intent = getIntent();
        orderType = intent.getStringExtra("TYPE");
        // finish() only schedules the close, so the init calls below still run.
        if (!AccountAppUtil.isLogin()) {
            finish();
        }

        // Views must be bound before the recycler set-up and the data loads, because both write
        // into those view fields.
        initViews();
        initRecycler();
        initData();
        bindListeners();
    }

    private void showAddress(UserAddressDto address) {
        chooseAddressLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        tvReceiver.setText(address.getReceiverName());
        tvPhone.setText(address.getReceiverPhone());
        // The four address parts are joined with no separator.
        tvAddress.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
    }

    /**
     * Switches the button's clickability and also the colours of the button, the total and the
     * price icon, so the disabled look always matches the disabled state.
     */
    private void setPayEnabled(boolean enabled) {
        if (enabled) {
            payButton.setBackground(getResources().getDrawable(R.drawable.text_all_red_bac));
            payButton.setTextColor(getResources().getColor(R.color.white));
            payButton.setEnabled(true);
            tvTotalPrice.setTextColor(getResources().getColor(R.color.main_red));
            priceIcon.setImageResource(R.mipmap.rmb_red_order_info);
        }else {
            payButton.setBackground(getResources().getDrawable(R.drawable.squre_grey_text_bac));
            payButton.setTextColor(Color.parseColor("#a6a6a6"));
            payButton.setEnabled(false);
            tvTotalPrice.setTextColor(Color.parseColor("#a6a6a6"));
            priceIcon.setImageResource(R.mipmap.rmb_grey_order_info);
        }
    }

    private void bindListeners() {
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAddress();
            }
        });
        chooseAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAddress();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other TYPE value makes the button do nothing.
                if (orderType.equals("1") || orderType.equals("2")) {
                    submitOrder();
                }else if (orderType.equals("3")) {
                    submitMultiOrder();
                }
            }
        });

        /**
         * 单个商品使用代金券
         */
        tvCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon check runs in order: coupons must be loaded and non-empty, goods must
                // be set (single-item mode only), and the shop's authType must be 1.
                if (coupons == null || coupons.size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "暂无代金券");
                    return;
                }
                if (goods == null) {
                    return;
                }
                if (goods.getAuthType() != 1) {
                    ToastUtil.show(getApplicationContext(), "非认证店铺无法使用代金券");
                    return;
                }
                showCouponDialog();
            }
        });
    }

    /**
     * 弹出代金券选择Dialog
     */
    private void showCouponDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_choose_daijinquan, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .create();
        dialog.setCancelable(true);
        dialog.show();

        XRecyclerView chooseDaijinquanRecyler = (XRecyclerView) contentView.findViewById(R.id.dialog_choose_daijinquan_recyler);
        chooseDaijinquanRecyler.setPullRefreshEnabled(false);
        chooseDaijinquanRecyler.setLoadingMoreEnabled(false);
        chooseDaijinquanRecyler.setLayoutManager(new LinearLayoutManager(this));
        final MallDaijinquanAdapter adapter = new MallDaijinquanAdapter(this);
        chooseDaijinquanRecyler.setAdapter(adapter);


        // Position 0 is an empty UserCouponDto that stands for "no coupon", so server coupon k
        // sits at position k+1.
        final ArrayList<UserCouponDto> daijinquanList = new ArrayList<>();
        daijinquanList.add(new UserCouponDto());
        daijinquanList.addAll(coupons);
        adapter.setListAll(daijinquanList);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, int position) {
                if (position == 0) {
                    couponId = null;
                    tvCoupon.setText("不使用代金券");
                    // Clearing the coupon puts the total back to price plus postage, with null
                    // postage counted as 0.
                    double priceSum = (goods.getPostage() == null ? 0 : goods.getPostage().doubleValue()) + goods.getPrice().doubleValue();
                    tvTotalPrice.setText(String.valueOf(priceSum));
                }else {
                    // With price 80 and postage 10 the base is 90; a coupon needing 100 is
                    // refused, while one needing 50 that takes off 20 sets the total to 70.0 and
                    // the label to 满50.0元减20.0元.
                    double priceSum = (goods.getPostage() == null ? 0 : goods.getPostage().doubleValue()) + goods.getPrice().doubleValue();
                    if (priceSum < daijinquanList.get(position).getConditionAmount().doubleValue()) {
                        ToastUtil.show(getApplicationContext(), "不满足使用条件");
                        return;
                    }
                    couponId = daijinquanList.get(position).getId();
                    tvCoupon.setText("满" + daijinquanList.get(position).getConditionAmount().doubleValue() + "元减" + daijinquanList.get(position).getCouponAmount().doubleValue() + "元");
                    tvTotalPrice.setText(String.valueOf(priceSum - daijinquanList.get(position).getCouponAmount().doubleValue()));
                }

                // A refused coupon returns early, so the dialog stays open until a valid choice is
                // made.
                dialog.dismiss();
            }
        });
    }

    /**
     * 多个商家的购物车下单
     */
    private void submitMultiOrder() {
        // Every detail of every seller order gets, from the cart line with the same goods id whose
        // daiinquanId is not -1, the id of the couponList entry at that index.
        for (int i = 0;i<orders.size();i++) {
            List<AddOrderDetailDto> dtos = orders.get(i).getAddOrderDetailDtos();
            for (AddOrderDetailDto d : dtos) {
                for (CartDetailDto c : selectedCartDetails) {
                    if (d.getGoodsId().intValue() == c.getGoodsId().intValue() && c.getDaiinquanId() != -1) {
                        d.setCouponId(couponList.get(c.getDaiinquanId()).getId());
                    }
                }
            }
        }
        // The orders are sent as a JSON array, together with the address id, through
        // saveOrderByCart.
        AddOrderDto[] addOrderDtos = new AddOrderDto[orders.size()];
        addOrderDtos = orders.toArray(addOrderDtos);
        Gson gson = new Gson();
        orderJson = gson.toJson(addOrderDtos);
        AccountAppUtil.forceGetLoginUser(AccountActivity.this, new OnAppResultCallback() {
            public void handleUser(UserDto user) {
                if (user != null) {
                    // address is set before the pay button is enabled, because setPayEnabled(true)
                    // is only called after that field is assigned.
                    UserHttpHelper.getInstance(AccountActivity.this).saveOrderByCart(user.getToken(), orderJson, address.getUserAddresId(), new BaseHttpCallBack<SaveOrderResponse>(SaveOrderResponse.class, AccountActivity.this) {
                        @Override
                        public void onResultSuccess(Object rawResponse, SaveOrderResponse saveOrderResponse) {
                            super.onResultSuccess(rawResponse, saveOrderResponse);
                            OrderDto order = saveOrderResponse.getData();

                            ToastUtil.show(getApplicationContext(), "下单成功");
                            Intent intent = new Intent(AccountActivity.this, ChoosePayStyleActivity.class);
                            intent.putExtra("ORDER_TYPE", orderType);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ORDER_DATA", order);
                            intent.putExtra("BUNDLE", bundle);

                            startActivity(intent);
                            // Sends TROLLEY_CHANGE to local receivers once the cart order is
                            // saved, before this screen finishes.
                            LocalBroadcastManager.getInstance(AccountActivity.this).sendBroadcast(new Intent("TROLLEY_CHANGE"));

                            finish();
                        }
                    });
                }
            }

            @Override
            public void onAppResult(Object obj) {
                handleUser((UserDto) obj);
            }
        });
    }

    private void submitOrder() {
        AccountAppUtil.forceGetLoginUser(AccountActivity.this, new OnAppResultCallback() {
            public void handleUser(UserDto user) {
                if (user != null) {
                    // Gives 1 or 2 from the TYPE string; -1 cannot occur here, because only "1"
                    // and "2" lead to submitOrder.
                    int type = orderType.equals("1") || orderType.equals("2") ? Integer.parseInt(orderType) : -1;
                    // couponId is null unless a coupon was picked in the dialog.
                    UserHttpHelper.getInstance(AccountActivity.this).saveOrder(user.getToken(), goodsId, address.getUserAddresId(), Integer.valueOf(type), couponId,new BaseHttpCallBack<SaveOrderResponse>(SaveOrderResponse.class, AccountActivity.this) {
                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            super.onError(throwable, isOnCallback);
                        }

                        @Override
                        public void onResultSuccess(Object rawResponse, SaveOrderResponse saveOrderResponse) {
                            super.onResultSuccess(rawResponse, saveOrderResponse);
                            OrderDto order = saveOrderResponse.getData();

                            ToastUtil.show(getApplicationContext(), "下单成功");
                            LocalBroadcastManager.getInstance(AccountActivity.this).sendBroadcast(new Intent("REFRESH_GOODSINFO"));
                            Intent intent = new Intent(AccountActivity.this, ChoosePayStyleActivity.class);
                            intent.putExtra("ORDER_TYPE", orderType);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ORDER_DATA", order);
                            intent.putExtra("BUNDLE", bundle);
                            // Result code 1000 is set before finish(), so the activity that
                            // started this one receives it.
                            setResult(1000);
                            startActivity(intent);

                            finish();
                        }
                    });
                }
            }

            @Override
            public void onAppResult(Object obj) {
                handleUser((UserDto) obj);
            }
        });
    }


    /**
     * 跳转到选择地址
     */
    private void chooseAddress() {
        // Runs the login user, then a token map, then the address picker; a null user or a null
        // address ends the chain without any change.
        AccountAppUtil.forceGetLoginUser(AccountActivity.this, new OnAppResultCallback() {
            public void handleUser(UserDto user) {
                if (user == null) {
                    return;
                }

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("TOKEN", user.getToken());

                AccountAppUtil.getUserAddress(AccountActivity.this, params, new OnAppResultCallback() {
                    public void handleAddress(UserAddressDto obj) {
                        if (obj != null) {
                            address = obj;

                            // The field is written first because the handler reads address, not
                            // the message.
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onAppResult(Object obj) {
                        handleAddress((UserAddressDto) obj);
                    }
                });
            }

            @Override
            public void onAppResult(Object obj) {
                handleUser((UserDto) obj);
            }
        });
    }

    private void initRecycler() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setSmoothScrollbarEnabled(true);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        // The list only shows the given cart lines, so both paging gestures are turned off.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLayoutManager(lm);
    }

    private void initData() {
        //先获取默认地址，如果没有则显示选择地址
        loadDefaultAddress();
        if (orderType == null) {
            // With no TYPE, neither the goods nor the coupons are loaded.
            return;
        }
        if (orderType.equals("3")) {       //购物车进入，加载对应数据
            loadCartData();
            recyclerView.setVisibility(View.VISIBLE);
            goodsInfoLayout.setVisibility(View.GONE);
        }else if (orderType.equals("1") || orderType.equals("2")) {     //单个商品进入
            recyclerView.setVisibility(View.GONE);
            goodsInfoLayout.setVisibility(View.VISIBLE);
            initGoodsInfo();
        }

        //获取代金券
        loadCoupons();
    }

    /**
     * 获取代金券
     */
    private void loadCoupons() {
        // Without a login the screen closes and no coupon request is made.
        if (!AccountAppUtil.isLogin()) {
            finish();
            return;
        }
        String token = AccountAppUtil.getToken().getToken();
        // Both outcomes create a SelectedGoodsAdapter and fill it with selectedCartDetails, in
        // either mode.
        UserHttpHelper.getInstance(this).getCouponList(token, new BaseHttpCallBack<CouponListResponse>(CouponListResponse.class, this) {
            @Override
            public void onResultFail(Object rawResponse, CouponListResponse couponListResponse) {
                super.onResultFail(rawResponse, couponListResponse);
                //服务器失败，给他一个不选中的代金券
                List<UserCouponDto> dtos = new ArrayList<UserCouponDto>();
                dtos.add(new UserCouponDto());
                // The fallback list still starts with the empty "no coupon" entry, so positions
                // match the success case.
                if (coupons != null && coupons.size() > 0) {
                    dtos.addAll(coupons);
                }

                goodsAdapter = new SelectedGoodsAdapter(AccountActivity.this, AccountActivity.this, dtos, freeShippingGoodsIds);
                recyclerView.setAdapter(goodsAdapter);
                goodsAdapter.setListAll(selectedCartDetails);
            }

            @Override
            public void onResultSuccess(Object rawResponse, CouponListResponse couponListResponse) {
                super.onResultSuccess(rawResponse, couponListResponse);
                // Kept as the raw list; the tvCoupon click and showCouponDialog use it without the
                // placeholder.
                coupons = couponListResponse.getData();

                couponList = new ArrayList<UserCouponDto>();
                // Index 0 is the placeholder, matching the layout of the single-item dialog list.
                couponList.add(new UserCouponDto());
                if (coupons != null && coupons.size() > 0) {
                    couponList.addAll(coupons);
                }

                goodsAdapter = new SelectedGoodsAdapter(AccountActivity.this, AccountActivity.this, couponList, freeShippingGoodsIds);
                recyclerView.setAdapter(goodsAdapter);
                goodsAdapter.setListAll(selectedCartDetails);
            }
        });
    }

    /**
     * 初始化单个商品详情
     */
    private void initGoodsInfo() {
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        // Expects a BUNDLE extra that holds a GoodsDto under GOODS_DTO.
        goods = (GoodsDto) bundle.getSerializable("GOODS_DTO");

        if (goods.getMainUrl() != null) {
            Glide.with(this).load(goods.getMainUrl()).into(goodsImage);
        }
        if (goods.getName() != null) {
            tvTitle.setText(goods.getName());
        }
        if (goods.getDescription() != null) {
            tvDesc.setText(goods.getDescription());
        }
        if (goods.getPrice() != null) {
            tvGoodsPrice.setText(goods.getPrice().doubleValue() + "");
            BigDecimal price = goods.getPrice();
            BigDecimal postage = goods.getPostage();
            if (postage != null) {
                // The total is price plus postage as doubles, so 80 and 10 give "90.0".
                double sum = price.doubleValue() + postage.doubleValue();
                tvTotalPrice.setText(sum + "");
            }else {
                tvTotalPrice.setText(goods.getPrice().doubleValue() + "");
            }
        }
        if (goods.getPostage() != null) {
            tvPostage.setText("运费" + goods.getPostage().doubleValue() + "元");
        }
        // goodsId stays null if the goods carries no id.
        if (goods.getGoodsId() != null) {
            goodsId = goods.getGoodsId();
        }
    }

    /**
     * 加载购物车数据
     */
    private void loadCartData() {
        // PRICE_SUM defaults to 0 when missing.
        priceSum = intent.getDoubleExtra("PRICE_SUM", 0);
        trolleyJson = intent.getStringExtra("DATA");
        selectedIds = intent.getIntegerArrayListExtra("SELECTED");

        if (trolleyJson == null || selectedIds == null || trolleyJson.equals("") || selectedIds.size() <= 0) {
            finish();
        }

        Gson gson = new Gson();
        // The cart JSON is read as a list of shops, each holding its cart details.
        GetShoppingTrolleyResponse response = gson.fromJson(trolleyJson, GetShoppingTrolleyResponse.class);
        ArrayList<CartShopDto> data = response.getData();
        Set<Integer> shopIds = new HashSet<>();
        //获取选中的商品及其店铺id
        selectedCartDetails = new ArrayList<>();
        for (int i = 0;i<data.size();i++) {
            for (int j = 0;j<data.get(i).getCartDetail().size();j++) {
                // A line is taken when its goods id is selected, and its shop's userId becomes a
                // seller id; the HashSet gives one order per seller in set iteration order.
                if (selectedIds.contains(data.get(i).getCartDetail().get(j).getGoodsId())) {
                    shopIds.add(data.get(i).getUserId());
                    selectedCartDetails.add(data.get(i).getCartDetail().get(j));
                }
            }
        }
        orders = new ArrayList<>();
        for (Integer id : shopIds) {
            AddOrderDto order = new AddOrderDto();
            order.setSellerId(id);
            orders.add(order);
        }
        for (AddOrderDto order : orders) {
            List<AddOrderDetailDto> dtos = order.getAddOrderDetailDtos();
            // Each order starts with no details, so a new list is made and attached once the first
            // matching cart line is found.
            if (dtos == null) {
                dtos = new ArrayList<>();
            }
            for (CartDetailDto d : selectedCartDetails) {
                if (d.getUserId().intValue() == order.getSellerId().intValue()) {
                    AddOrderDetailDto dto = new AddOrderDetailDto();
                    dto.setGoodsId(d.getGoodsId());
                    dtos.add(dto);
                    order.setAddOrderDetailDtos(dtos);
                }
            }
        }

        // Each seller pays only the highest non-null postage among its items, and that item's
        // goods id is recorded. Postages 5, null, 8 give max 5 at index 0, then skip index 1, then
        // 8 at the last index; index 2 is recorded and 8 is added.
        for (int i = 0;i<orders.size();i++) {
            List<AddOrderDetailDto> addOrderDetailDtos = orders.get(i).getAddOrderDetailDtos();
            if (addOrderDetailDtos == null || addOrderDetailDtos.size() <= 0) {
                continue;
            }
            double maxPostage = 0;
            // If no item has postage, index 0 is recorded and 0 is added.
            int maxIndex = 0;
            for (int idx = 0;idx<addOrderDetailDtos.size();idx++) {
                int goodsId = addOrderDetailDtos.get(idx).getGoodsId();
                for (CartDetailDto dto : selectedCartDetails) {
                    // A line without postage is only looked at when it is the last detail, the
                    // point where the seller's result is committed.
                    if (goodsId ==dto.getGoodsId().intValue() && (dto.getPostage() != null || idx == addOrderDetailDtos.size() - 1)) {
                        if (idx == addOrderDetailDtos.size() - 1) {
                            if (dto.getPostage() != null && maxPostage < dto.getPostage().doubleValue()) {
                                maxPostage = dto.getPostage().doubleValue();
                                maxIndex = idx;
                            }
                            freeShippingGoodsIds.add(addOrderDetailDtos.get(maxIndex).getGoodsId());
                            postageTotal += maxPostage;
                        }else {
                            // Postage is non-null here by the check above.
                            if (maxPostage < dto.getPostage().doubleValue()) {
                                maxPostage = dto.getPostage().doubleValue();
                                maxIndex = idx;
                            }
                        }
                    }
                }
            }

        }

        // The shown total is the subtotal plus postage, before any coupon.
        tvTotalPrice.setText(String.valueOf(priceSum + postageTotal));
    }

    /**
     * 加载默认地址
     */
    private void loadDefaultAddress() {
        AccountAppUtil.forceGetLoginUser(AccountActivity.this, new OnAppResultCallback() {
            public void handleUser(UserDto user) {
                if (user != null) {
                    UserHttpHelper.getInstance(AccountActivity.this).getDefaultAddress(user.getToken(), new BaseHttpCallBack<DefaultAddressResponse>(DefaultAddressResponse.class, AccountActivity.this) {
                        @Override
                        public void onResultFail(Object rawResponse, DefaultAddressResponse defaultAddressResponse) {
                            // On failure the prompt to choose an address is shown and payment
                            // stays disabled.
                            addressLayout.setVisibility(View.GONE);
                            chooseAddressLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResultSuccess(Object rawResponse, DefaultAddressResponse defaultAddressResponse) {
                            super.onResultSuccess(rawResponse, defaultAddressResponse);
                            addressLayout.setVisibility(View.VISIBLE);
                            chooseAddressLayout.setVisibility(View.GONE);
                            UserAddressDto data = defaultAddressResponse.getData();
                            // Paying is enabled only when the server returns an address.
                            if (data != null) {
                                address = data;
                                showAddress(data);
                                setPayEnabled(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAppResult(Object obj) {
                handleUser((UserDto) obj);
            }
        });
    }

    private void initViews() {
        this.titleBar = (TitleBar) findViewById(R.id.titlebar);
        this.recyclerView = (XRecyclerView) findViewById(R.id.activity_account_recyler);
        this.chooseAddressLayout = (RelativeLayout) findViewById(R.id.activity_account_tv_choose_address);
        this.addressLayout = (LinearLayout) findViewById(R.id.activity_account_ll_address);
        this.tvReceiver = (TextView) findViewById(R.id.activity_account_tv_reciever);
        this.tvPhone = (TextView) findViewById(R.id.activity_account_tv_phone);
        this.tvAddress = (TextView) findViewById(R.id.activity_account_tv_address);
        this.tvTotalPrice = (TextView) findViewById(R.id.activity_account_tv_price);
        this.payButton = (TextView) findViewById(R.id.activity_account_tv_pay);
        this.goodsInfoLayout = (LinearLayout) findViewById(R.id.activity_account_ll_goods_info);
        this.goodsImage = (ImageView) findViewById(R.id.activity_account_goods_info_iv_img);
        this.tvDesc = (TextView) findViewById(R.id.activity_account_goods_info_tv_des);
        this.tvTitle = (TextView) findViewById(R.id.activity_account_goods_infog_tv_title);
        this.tvGoodsPrice = (TextView) findViewById(R.id.activity_account_goods_info_tv_price);
        this.priceIcon = (ImageView) findViewById(R.id.activity_account_iv_price);
        this.tvPostage = (TextView) findViewById(R.id.activity_account_goods_info_tv_postage);
        this.tvCoupon = (TextView) findViewById(R.id.activity_account_goods_info_tv_single_daijinquan);

        // The button starts disabled until an address is known.
        setPayEnabled(false);
    }

    @Override
    public void onSelected() {
        // The total is rebuilt from scratch by adding up the amounts of every coupon flagged used:
        // subtotal 100, postage 8 and used coupons of 10 and 5 give 93.0.
        double d = 0;
        for (UserCouponDto dto : couponList) {
            if (dto.isUsed()) {
                d += dto.getCouponAmount().doubleValue();
            }
        }
        tvTotalPrice.setText(String.valueOf(priceSum + postageTotal - d));
    }
}
