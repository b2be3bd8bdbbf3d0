/*
 * Shows one goods item passed in through the intent and lets the user request an appraisal for it.
 * onCreate registers a local receiver, finds the views, sets up the three-column image grid, fills
 * the views from the "BUNDLE" extra and then binds the click handlers. The grid adapter must exist
 * before fillViews hands it the image list, which is why initRecycler runs before loadIntentData.
 * Tapping the appraisal button gets a logged-in user and submits the goods id; a non-null order
 * then opens ChoosePayStyleActivity with order type "4". An "APPLY_IDNETIFY_SUCCESS" local
 * broadcast closes this screen, and the receiver is removed again in onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.GrideImgAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalOrderInfoDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.GoodsImgDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AppraisalOrderResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;

import java.math.BigDecimal;
import java.util.List;

public class IdentifyDetailActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private TextView desText;
    private TextView priceText;
    private TextView identifyPriceText;
    private TextView goToIdentifyText;
    private XRecyclerView recyclerView;
    private GrideImgAdapter imgAdapter;

    /**
     * Read from the "TYPE" string extra, but only after a "BUNDLE" extra has been found.
     */
    private String type;
    /**
     * Goods item taken from the bundle's "GOODS_INFO" entry. It stays null when the intent, the
     * bundle or the entry is missing, and the appraisal button reads its id.
     */
    private GoodsDto goods;

    private LocalBroadcastManager broadcastManager;
    private MyRefreshBroadcastReceiver refreshReceiver;

    /**
     * A missing intent, bundle or goods entry returns early, so every view keeps its layout
     * defaults.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        if (bundle == null)
            return;
        type = intent.getStringExtra("TYPE");

        goods = (GoodsDto) bundle.getSerializable("GOODS_INFO");
        if (goods == null)
            return;

        fillViews();
    }

    private void fillViews() {
        // The image list reaches the adapter only when it is non-null and non-empty. The other
        // fields are each set only when their value is non-null.
        List<GoodsImgDto> goodsImgs = goods.getGoodsImgDtos();
        if (goodsImgs != null && goodsImgs.size() > 0)
            imgAdapter.setListAll(goodsImgs);
        if (goods.getName() != null)
            titleText.setText(goods.getName());
        if (goods.getDescription() != null)
            desText.setText(goods.getDescription());
        // The price label and the appraisal fee are both set only when a price exists.
        if (goods.getPrice() != null) {
            priceText.setText(goods.getPrice() + "");
            double price = goods.getPrice().doubleValue();
            // Above 2000 the fee is half a percent, rounded half-up to two places: a price of 3000
            // gives 15.0. At or below 2000, including exactly 2000, the fee is a flat "10".
            if (price > 2000) {
                BigDecimal b = new BigDecimal(price * 0.005);
                double priceBig = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                identifyPriceText.setText(String.valueOf(priceBig));
            } else {
                identifyPriceText.setText("10");
            }
        }
    }

    private void initRecycler() {
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        imgAdapter = new GrideImgAdapter(this);
        recyclerView.setAdapter(imgAdapter);
    }

    private void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        goToIdentifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A one-element final array lets the anonymous callbacks below capture the id of
                // the goods on screen.
                final Integer[] goodsIds = new Integer[1];
                goodsIds[0] = goods.getGoodsId();
                AccountAppUtil.forceGetLoginUser(IdentifyDetailActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object o) {
                        handleUser((UserDto) o);
                    }

                    public void handleUser(UserDto userDto) {
                        // A null user ends the flow without sending the request.
                        if (userDto == null) {
                            return;
                        }
                        // Sends the user's token and the single goods id, with the four remaining
                        // arguments passed as null.
                        UserHttpHelper.getInstance(IdentifyDetailActivity.this)
                                .addGoodsAppraisal(userDto.getToken(), goodsIds, null,
                                        null, null, null, new BaseHttpCallBack<AppraisalOrderResponse>(
                                                AppraisalOrderResponse.class, IdentifyDetailActivity.this) {

                                            @Override
                                            public void onResultSuccess(Object rawResponse, AppraisalOrderResponse response) {
                                                // The base callback handles the response before the
                                                // order data is read.
                                                super.onResultSuccess(rawResponse, response);
                                                AppraisalOrderInfoDto appraise = response.getData();
                                                // Only a non-null order opens the payment choice
                                                // screen. That screen receives the order serialized
                                                // under "ORDER_DATA" inside a "BUNDLE" extra.
                                                if(appraise != null){
                                                    Intent intent = new Intent(IdentifyDetailActivity.this, ChoosePayStyleActivity.class);
                                                    intent.putExtra("ORDER_TYPE", "4");//鉴定订单
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("ORDER_DATA", appraise);
                                                    intent.putExtra("BUNDLE", bundle);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                    }

                });
            }
        });
    }

    private void findViews() {
        backImage = (ImageView) findViewById(R.id.mall_activity_identify_detail_iv_back);
        recyclerView = (XRecyclerView) findViewById(R.id.mall_activity_identify_detail_recyler);
        titleText = (TextView) findViewById(R.id.mall_activity_identify_detail_tv_title);
        desText = (TextView) findViewById(R.id.mall_activity_identify_detail_tv_des);
        priceText = (TextView) findViewById(R.id.mall_activity_identify_detail_tv_price);
        identifyPriceText = (TextView) findViewById(R.id.mall_activity_identify_detail_tv_identify_price);
        goToIdentifyText = (TextView) findViewById(R.id.mall_activity_identify_detail_tv_go_to_identify);
    }

    /**
     * Listens only for the "APPLY_IDNETIFY_SUCCESS" action on the app-local broadcast channel. The
     * same receiver instance is unregistered in onDestroy.
     */
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        refreshReceiver = new MyRefreshBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("APPLY_IDNETIFY_SUCCESS");
        broadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_detail);
        registerReceiver();
        findViews();
        initRecycler();
        loadIntentData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate, so later broadcasts no longer reach this
        // screen.
        broadcastManager.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private class MyRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen whenever the matching action arrives.
            if ("APPLY_IDNETIFY_SUCCESS".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
