/*
 * Collects payment for one of several kinds of purchase, chosen by the ORDER_TYPE intent extra,
 * and pays through WeChat, Alipay or account balance. onCreate registers a local THIRD_PAY
 * receiver, binds views, picks a list adapter and copies the order data from the intent into
 * fields that the click handlers read later. bindViews must run before initRecyclerView, which
 * must set an adapter before loadOrderData fills it. The WeChat and Alipay handlers fetch payment
 * parameters from the server, pass them to MallAppUtil and learn the outcome through the THIRD_PAY
 * broadcast. The balance handler checks the user's phone and pay-password state, then opens a
 * password popup that submits the payment directly.
 */
package com.talviren.ixnetix.mall.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.mall.MallAppUtil;
import com.talviren.ixnetix.mall.MyPopupWindow;
import com.talviren.ixnetix.mall.NumericKeyboard;
import com.talviren.ixnetix.mall.PasswordBox;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.AppraisalNameAdapter;
import com.talviren.ixnetix.mall.adapters.GoodsNameAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalOrderInfoDto;
import com.talviren.ixnetix.rpc.model.OrderDetailDto;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WechatPayDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.WechatAndAlipayResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.Md5Utils;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChoosePayStyleActivity extends BaseActivity {

    /**
     * Shows the category label that loadOrderData picks for each order type, for example "商品" for
     * types 1, 3, 5 and 11, and "鉴定" for types 4 and 6.
     */
    private TextView orderStyleText;//订单类型
    private TextView orderNameText;//商品名称
    private TextView orderPriceText;//价格
    /**
     * loadOrderData fills this with the order's add time for types 1 to 4, 6, 11 and 16. For type
     * 17 it gets the current formatted time and is then hidden.
     */
    private TextView sellerNameText;
    /**
     * Holds the payable amount text. For type 12 the balance popup copies this text as its amount,
     * so the popup shows exactly what loadOrderData put here from the str_money extra.
     */
    private TextView priceText;//付款金额
    /**
     * The three layouts are the click targets for WeChat, Alipay and balance payment;
     * bindClickListeners gives each its own listener.
     */
    private LinearLayout weixinLayout;
    private LinearLayout zhifubaoLayout;
    private LinearLayout yueLayout;
    /**
     * One list view is shared by two adapters. initRecyclerView attaches the goods adapter or the
     * appraisal adapter depending on orderType, and loadOrderData shows this view only for types
     * that carry a name list.
     */
    private XRecyclerView goodsNameRecycler;
    /**
     * Created only for types 1, 2, 3, 11 and 16 in initRecyclerView. loadOrderData passes
     * goods-name lists to it for those types.
     */
    private GoodsNameAdapter goodsNameAdapter;

    /**
     * Stays -1 unless loadOrderData reads an order id from the order for types 1 to 4, 6 or 11.
     * payOrder, payOrderWithThirdParty, payAppraisal and payAppraisalWithThirdParty send this
     * value.
     */
    private int orderId = -1;
    /**
     * The type code read from the ORDER_TYPE extra in onCreate. Every handler in the class
     * branches on it with string equals, so the values "1" through "17" choose which request is
     * sent, which amount is shown and which broadcasts follow a payment.
     */
    private String orderType;
    /**
     * The deserialized order for types 1, 2, 3 and 6, read from the BUNDLE extra, or for type 11,
     * read from the ORDER_INFO extra. The balance popup reads its pay amount from this object for
     * types 1, 2, 3 and 11.
     */
    private OrderDto order;
    /**
     * Single-name row shown instead of the list for types 5, 12, 13, 14, 15 and 17, which have one
     * fixed item name rather than a list.
     */
    private LinearLayout goodsNameLayout;
    private LinearLayout containerLayout;
    /**
     * Set true on success paths and false on failure paths, by balance callbacks and by the
     * THIRD_PAY receiver. onDestroy reads it for type 4 to decide whether to send CANCEL_IDENTIFY.
     */
    private boolean paySucceeded = false;
    /**
     * Read from the BARGAIN_PRICE extra for type 5, defaulting to 0. It is sent with every type 5
     * request and shown in the balance popup as "" + bargainPrice, so 88.5 shows as "88.5".
     */
    private double bargainPrice;//议价价格
    /**
     * Read from the GOODS_ID extra for types 5 and 17, defaulting to -1. Type 5 sends it to the
     * bargain calls and type 17 sends it to the set-top calls.
     */
    private int goodsId;
    /**
     * Read from ADDRESS_ID for type 5 only, defaulting to -1, and sent with the bargain requests.
     */
    private int addressId;
    private String reason;
    /**
     * vipType, timeType and openType come from extras for type 12 and default to -1. On a
     * successful payment vipType is also written as the cached user's VIP level. openType 1 labels
     * the item as opening a membership and 2 as renewing one.
     */
    private int vipType;
    private int timeType;
    private int openType;
    /**
     * The str_money extra for type 12. It is shown in both price views and reaches the balance
     * popup only through priceText.
     */
    private String money;
    /**
     * Hidden for types 5, 12, 13, 14, 15 and 17, which have no order time to show.
     */
    private LinearLayout orderTimeLayout;
    /**
     * The appraisal order for type 4, read from BUNDLE/ORDER_DATA. The popup amount and the
     * zero-amount check after a balance payment both read it. onDestroy uses its order id when the
     * payment did not succeed.
     */
    private AppraisalOrderInfoDto appraisalOrder;
    /**
     * Created only for type 4 by initRecyclerView and filled with the appraisal order's goods
     * names.
     */
    private AppraisalNameAdapter appraisalNameAdapter;
    /**
     * Bounty amount for type 13 from the PRIZE extra, default 0. It is sent as the amount in the
     * type 13 requests and shown in the popup.
     */
    private double prize;
    private String title;
    private String description;
    /**
     * images and ids come from the IMG_ARRAY and ID_ARRAY extras for type 13. ids is copied into
     * an Integer array before each request.
     */
    private String[] images;
    private int[] ids;
    /**
     * Appraisal data for type 16, read from the APPRAISAL_ORDER_DATA extra. Its amount, add time
     * and goods names feed the display, and the balance popup shows its amount.
     */
    private AppraisalOrderInfoDto appraisalOrderInfo;
    /**
     * sortId and itemName come from the SORTID and NAME extras for type 15 and are sent to the
     * column requests.
     */
    private int sortId;
    private String itemName;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the activity hears THIRD_PAY
     * results only while it exists.
     */
    private MyBroadcastReceiver payResultReceiver;
    private LocalBroadcastManager broadcastManager;

    //处理handler
    private Handler handler = new Handler(new Handler.Callback() {
        // Login callbacks post here instead of opening UI themselves, so the dialog and popup are
        // built on the looper this Handler was created on, which is the activity's main thread.
        @Override
        public boolean handleMessage(Message msg) {
            // what 11 and 12 open the prompt dialog as type 1 (bind phone) or type 2 (set pay
            // password). what 1 carries the user token under the TOKEN key for the popup.
            switch (msg.what) {
                case 11: //绑定手机
                    showPromptDialog(1);
                    break;
                case 12: //设置支付密码
                    showPromptDialog(2);
                    break;
                case 1: //已设置支付密码，可进行付款
                    Bundle bundle = msg.getData();
                    showPayPopup(bundle.getString("TOKEN"));
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler, so each message is acted on only once.
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pay_style);
        // Registered before any payment can start, so a THIRD_PAY broadcast sent after a WeChat or
        // Alipay payment is not missed.
        registerPayReceiver();
        // orderType must be set before initRecyclerView and loadOrderData, which both branch on
        // it.
        orderType = getIntent().getStringExtra("ORDER_TYPE");
        bindViews();
        initRecyclerView();
        // Runs after initRecyclerView because it calls setListAll on the adapter that method
        // created.
        loadOrderData();
        bindClickListeners();
    }

    /**
     * Attaches the three payment listeners. Each listener fetches the logged-in user through
     * forceGetLoginUser first and stops if no user comes back, so a request is sent only with a
     * known token.
     */
    private void bindClickListeners() {

        //选择余额支付
        yueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Balance payment needs a bound phone and a set pay password. The checks below
                // route to the right prompt or to the password popup through the handler.
                AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object result) {
                        UserDto dto = (UserDto) result;
                        if (dto != null) {
                            // A null phone and an empty phone both lead to message 11, the
                            // bind-phone prompt.
                            if (dto.getPhone() == null) {
                                handler.sendEmptyMessage(11);
                            } else {
                                if (TextUtils.isEmpty(dto.getPhone())) {
                                    handler.sendEmptyMessage(11);
                                } else {
                                    //查看是否设置支付密码
                                    if (dto.getIsPayPwd() == 2) {
                                        // A getIsPayPwd value of 2 means no pay password yet, so
                                        // message 12 opens the set-password prompt.
                                        handler.sendEmptyMessage(12);
                                    } else if (dto.getIsPayPwd() == 1) {
                                        // Only getIsPayPwd value 1 reaches the password popup. A
                                        // value other than 1 or 2 sends no message, so the click
                                        // shows nothing.
                                        Message msg = new Message();
                                        msg.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TOKEN", dto.getToken());
                                        msg.setData(bundle);
                                        // The token travels in the message bundle so that the
                                        // popup can pay types 1, 2, 3 and 11 without a second
                                        // login lookup.
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });

        //微信支付
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1, 2, 3 and 11 pay an order that already exists, identified by orderId.
                // The later branches create the purchase (bargain, membership, bounty,
                // certification, column, top placement) in the same request that returns WeChat
                // payment parameters.
                if (orderType.equals("1") || orderType.equals("2") || orderType.equals("3") || orderType.equals("11")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            // When no user is returned the click ends here and no request is sent.
                            if (userDto == null) return;
                            // Every WeChat request in this class passes channel 1 and a null
                            // password. The response carries the WechatPayDto handed to
                            // payWechat, and the outcome comes back later through the
                            // THIRD_PAY broadcast.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this).payOrderWithThirdParty(
                                    userDto.getToken(), orderId, 1, null, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            // The WechatPayDto from the response is passed
                                            // straight to MallAppUtil.payWechat, which starts the
                                            // WeChat payment. The result is reported back as a
                                            // THIRD_PAY broadcast.
                                            WechatPayDto data = response.getData();
                                            MallAppUtil.payWechat(ChoosePayStyleActivity.this, data);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("4")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this).payAppraisalWithThirdParty(
                                    userDto.getToken(), orderId, 1, null, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            WechatPayDto data = response.getData();
                                            // For type 4 a null pay DTO starts no WeChat payment.
                                            // The activity stays open and no THIRD_PAY result
                                            // follows.
                                            if (data != null) {
                                                MallAppUtil.payWechat(ChoosePayStyleActivity.this, data);
                                            }
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("5")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 5 creates the bargain and pays in one call. The argument order
                            // here is address id, then the null password, then channel 1, which
                            // differs from the other calls, where the channel comes before the
                            // password.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .addBargainWithPayment(userDto.getToken(),
                                            goodsId,
                                            bargainPrice,
                                            reason,
                                            addressId, null, 1, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            WechatPayDto data = response.getData();
                                            if (data != null) {
                                                MallAppUtil.payWechat(ChoosePayStyleActivity.this, data);
                                            }
                                        }
                                    });

                        }
                    });
                } else if (orderType.equals("12")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 12 sends the membership fields read from the VIP_TYPE, timeType
                            // and openType extras in loadOrderData.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .updateVipMembership(userDto.getToken(), vipType, timeType, openType, 1, null, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            WechatPayDto data = response.getData();
                                            MallAppUtil.payWechat(ChoosePayStyleActivity.this, data);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("13")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // The request takes a boxed Integer array, so the int array from
                            // ID_ARRAY is copied element by element; for example {4, 9} becomes
                            // Integer[]{4, 9}. A null ids leaves idss null.
                            Integer[] idss = null;
                            if (ids != null) {
                                idss = new Integer[ids.length];
                                for (int i = 0; i < ids.length; i++) {
                                    idss[i] = ids[i];
                                }
                            }
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this).addAppraisalWithPayment(
                                    userDto.getToken(),
                                    prize,
                                    title,
                                    description,
                                    images,
                                    idss,
                                    1, null, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            WechatPayDto data = response.getData();
                                            MallAppUtil.payWechat(ChoosePayStyleActivity.this, data);
                                        }
                                    });

                        }
                    });
                } else if (orderType.equals("14")) {
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto dto = (UserDto) result;
                            if (dto == null) return;
                            // Type 14 also stops when the token itself is null. It sends only the
                            // token and channel, because the certification fee is fixed rather
                            // than taken from the intent.
                            String token = dto.getToken();
                            if (token == null) return;
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .setAuthTypeWithPayment(token, 1, null, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            WechatPayDto data = response.getData();
                                            MallAppUtil.payWechat(ChoosePayStyleActivity.this, data);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("15")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 15 sends the column category and name read from the SORTID and
                            // NAME extras.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .addColumnWithPayment(userDto.getToken(), sortId, itemName, 1, null, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            WechatPayDto data = response.getData();
                                            MallAppUtil.payWechat(ChoosePayStyleActivity.this, data);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("17")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 17 sends only goodsId from the GOODS_ID extra. The fee shown
                            // for it is the fixed 2.00.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .setGoodsTopWithThirdParty(
                                            userDto.getToken(), goodsId, 1, null, new BaseHttpCallBack<WechatAndAlipayResponse>(WechatAndAlipayResponse.class, ChoosePayStyleActivity.this) {
                                                @Override
                                                public void onResultSuccess(Object rawResponse, WechatAndAlipayResponse response) {
                                                    super.onResultSuccess(rawResponse, response);
                                                    WechatPayDto data = response.getData();
                                                    MallAppUtil.payWechat(ChoosePayStyleActivity.this, data);
                                                }
                                            });

                        }
                    });
                }

            }
        });

        //支付宝支付
        zhifubaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alipay uses channel 2 and a different set of request methods that return a
                // GeneralResponse. Its data is turned into a string and handed to
                // MallAppUtil.payAli as the payment order, and the result again arrives through
                // THIRD_PAY.
                if (orderType.equals("1") || orderType.equals("2") || orderType.equals("3") || orderType.equals("11")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Types 1, 2, 3 and 11 use the same payOrder call that the balance
                            // popup uses, with channel 2 and a null password instead of channel 3
                            // and the hashed password.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this).payOrder(
                                    userDto.getToken(), orderId, 2, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            // getData is converted with toString, so whatever
                                            // object the response holds becomes the string passed
                                            // to payAli.
                                            String s = response.getData().toString();
                                            MallAppUtil.payAli(ChoosePayStyleActivity.this, s);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("4")) {
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 4 pays the appraisal order by orderId through the same
                            // payAppraisal call that the balance path uses, here with channel 2.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this).payAppraisal(userDto.getToken(), orderId,
                                    2, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            String s = response.getData().toString();
                                            MallAppUtil.payAli(ChoosePayStyleActivity.this, s);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("5")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 5 uses addBargain, the method the balance path also uses, with
                            // the null password before channel 2.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .addBargain(userDto.getToken(),
                                            goodsId,
                                            bargainPrice,
                                            reason,
                                            addressId, null, 2, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            String s = response.getData().toString();
                                            MallAppUtil.payAli(ChoosePayStyleActivity.this, s);
                                        }
                                    });

                        }
                    });
                } else if (orderType.equals("12")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 12 uses the general membership call here, where WeChat uses
                            // updateVipMembership.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .updateVipMembershipGeneral(userDto.getToken(), vipType, timeType, openType, 2, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            String s = response.getData().toString();
                                            MallAppUtil.payAli(ChoosePayStyleActivity.this, s);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("13")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            Integer[] idss = null;
                            if (ids != null) {
                                idss = new Integer[ids.length];
                                for (int i = 0; i < ids.length; i++) {
                                    idss[i] = ids[i];
                                }
                            }
                            // For type 13 Alipay calls addForumAppraisal, the method the balance
                            // path also uses, while WeChat calls addAppraisalWithPayment. Both
                            // receive the same boxed ids array built just above.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this).addForumAppraisal(
                                    userDto.getToken(),
                                    prize,
                                    title,
                                    description,
                                    images,
                                    idss,
                                    2, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            String s = response.getData().toString();
                                            MallAppUtil.payAli(ChoosePayStyleActivity.this, s);
                                        }
                                    });

                        }
                    });
                } else if (orderType.equals("14")) {
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto dto = (UserDto) result;
                            if (dto == null) return;
                            String token = dto.getToken();
                            if (token == null) return;
                            // Type 14 uses setAuthType with channel 2. WeChat uses
                            // setAuthTypeWithPayment, and balance uses setAuthType with channel 3.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .setAuthType(token, 2, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            String s = response.getData().toString();
                                            MallAppUtil.payAli(ChoosePayStyleActivity.this, s);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("15")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 15 calls addColumn with the column fields and channel 2.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .addColumn(userDto.getToken(), sortId, itemName, 2, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            String s = response.getData().toString();
                                            MallAppUtil.payAli(ChoosePayStyleActivity.this, s);
                                        }
                                    });
                        }
                    });
                } else if (orderType.equals("17")) {
                    //获取用户Token
                    AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                        @Override
                        public void onAppResult(Object result) {
                            UserDto userDto = (UserDto) result;
                            if (userDto == null) return;
                            // Type 17 calls setGoodsTop with channel 2. The WeChat branch calls
                            // setGoodsTopWithThirdParty.
                            UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                    .setGoodsTop(
                                            userDto.getToken(), goodsId, 2, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                                @Override
                                                public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                    super.onResultSuccess(rawResponse, response);
                                                    String s = response.getData().toString();
                                                    MallAppUtil.payAli(ChoosePayStyleActivity.this, s);
                                                }
                                            });

                        }
                    });
                }
            }
        });
    }

    //设置支付密码或绑定手机
    private void showPromptDialog(final int type) {
        // One dialog layout serves both prompts. The type argument chooses the message text and
        // where the confirm button leads: 1 goes to phone binding and 2 goes to pay-password
        // setup.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_setpsd, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.setCancelable(true);
        dialog.show();
        // The view ids come from the shared dialog layout; only the content text changes between
        // the two prompt types.
        TextView cancel = (TextView) view.findViewById(R.id.dialog_point_buy_tv_no);
        TextView yes = (TextView) view.findViewById(R.id.dialog_point_buy_tv_yes);
        TextView content = (TextView) view.findViewById(R.id.dialog_point_buy_tv_content);
        // A type other than 1 or 2 leaves the layout's own content text in place.
        if (type == 1) {
            content.setText("尚未绑定手机号，是否前往绑定？");
        } else if (type == 2) {
            content.setText("尚未设置支付密码，是否前往设置？");
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm fetches the logged-in user again before leaving this screen. The dialog
                // closes only when a user is returned, so a failed lookup leaves it open.
                AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object result) {
                        UserDto dto = (UserDto) result;
                        if (dto != null) {
                            if (type == 1) {
                                MallAppUtil.bindPhone(ChoosePayStyleActivity.this);
                            } else if (type == 2) {
                                MallAppUtil.setPayPassword(ChoosePayStyleActivity.this);
                            }
                            // The dialog is dismissed after MallAppUtil has started the bind or
                            // set-password flow. This activity itself stays open.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    //输入支付密码
    private void showPayPopup(final String token) {
        // If inflateContentView yields no view, the method returns before anything is shown, so the
        // balance payment silently does not start.
        final MyPopupWindow popupWindow = new MyPopupWindow(this);
        // inflateContentView supplies the popup's content view, which all the lookups below read
        // from.
        View popView = popupWindow.inflateContentView(R.layout.mall_popwindow_yue_pay);
        if (popView == null) return;

        // The amount view is filled per order type below, after the popup is already showing.
        final TextView payAmountText = (TextView) popView.findViewById(R.id.defray_pay);
        // containerLayout only serves as the anchor window token; the popup sits at the bottom of
        // the screen with no offset.
        popupWindow.showAtLocation(containerLayout, Gravity.BOTTOM, 0, 0);
        //根据类型设值
        if (orderType.equals("1") || orderType.equals("2") || orderType.equals("3")) {
            // Types 1, 2 and 3 show the order's pay amount through doubleValue, so an amount of
            // 12.50 shows as "12.5". The same expression is repeated for type 11 below.
            payAmountText.setText(order.getOrderPayDto().getPayAmount().doubleValue() + "");
        } else if (orderType.equals("4")) {
            // Type 4 shows the appraisal order amount without the "元" suffix that loadOrderData
            // adds to the price views.
            payAmountText.setText(appraisalOrder.getAmount().doubleValue() + "");
        } else if (orderType.equals("5")) {
            payAmountText.setText("" + bargainPrice);
        } else if (orderType.equals("11")) {
            payAmountText.setText(order.getOrderPayDto().getPayAmount().doubleValue() + "");
        } else if (orderType.equals("12")) {
            // Type 12 reuses the trimmed text of priceText, which loadOrderData set from the
            // str_money extra.
            payAmountText.setText(priceText.getText().toString().trim());
        } else if (orderType.equals("13")) {
            payAmountText.setText(prize + "");
        } else if (orderType.equals("14")) {
            // Types 14, 15 and 17 show fixed amounts that match the prices loadOrderData shows for
            // them, without the "元" suffix: 360.00, 200.00 and 2.00.
            payAmountText.setText("360.00");
        } else if (orderType.equals("15")) {
            payAmountText.setText("200.00");
        } else if (orderType.equals("16")) {
            // Type 16 shows the appraisal info amount in the popup, although none of the payment
            // requests in this class branch on type 16.
            payAmountText.setText(appraisalOrderInfo.getAmount().doubleValue() + "");
        } else if (orderType.equals("17")) {
            payAmountText.setText("2.00");
        }
        //关闭按钮
        final PasswordBox passwordBox = (PasswordBox) popView.findViewById(R.id.password_box);
        // The keyboard feeds digits into passwordBox, and the box's change listener sends the
        // request, so the keyboard never talks to the server itself.
        NumericKeyboard keyboard = (NumericKeyboard) popView.findViewById(R.id.password_input);
        ImageView cancleImgView = (ImageView) popView.findViewById(R.id.cancel_pop);
        // Closing clears the entered digits first, so the box is empty if the popup's views are
        // shown again.
        cancleImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordBox.clearPassword();
                popupWindow.dismiss();
            }
        });

        // A request is sent only when the box reports added; deleting digits never triggers one.
        // The password goes through Md5Utils.md5 before sending, and channel 3 marks balance
        // payment in every call below.
        passwordBox.setOnBoxChangeListener(new PasswordBox.OnBoxChangeListener() {
            @Override
            public void onPasswordChanged(PasswordBox box, final String password, boolean added) {

                // The token captured by the balance check is used only by types 1, 2, 3 and 11.
                // The other types look up the logged-in user again inside this callback.
                if (added) {

                    // The branch order matches the WeChat and Alipay listeners. Each branch hashes
                    // the password with Md5Utils.md5 when it builds its request.
                    if (orderType.equals("1") || orderType.equals("2") || orderType.equals("3") || orderType.equals("11")) {

                        UserHttpHelper.getInstance(ChoosePayStyleActivity.this).payOrder(
                                token, orderId, 3, Md5Utils.md5(password), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                    @Override
                                    public void onResultFail(Object rawResponse, GeneralResponse response) {
                                        // On failure the box is cleared so the user can retype.
                                        // REFRESH_GOODSINFO is still broadcast so other screens
                                        // reload goods data after a rejected payment.
                                        super.onResultFail(rawResponse, response);
                                        box.clearPassword();
                                        paySucceeded = false;
                                        Intent intent = new Intent("REFRESH_GOODSINFO");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                    }

                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                        // On success the toast, dismiss and broadcasts all happen
                                        // before finish(). ORDER_CHANGE and REFRESH_GOODSINFO let
                                        // other screens reload the order and goods data.
                                        super.onResultSuccess(rawResponse, response);
                                        ToastUtil.show(getApplicationContext(), "支付成功");
                                        paySucceeded = true;
                                        popupWindow.dismiss();
                                        Intent intent = new Intent("ORDER_CHANGE");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                        Intent intent1 = new Intent("REFRESH_GOODSINFO");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                                        // The result page is started before finish(), so it
                                        // replaces this activity on screen and the user does not
                                        // drop back to the previous screen.
                                        openPaySuccessResult();
                                        finish();
                                    }
                                });

                    } else if (orderType.equals("4")) {
                        // Type 4 fetches the user again and pays with payAppraisal, then updates
                        // the cached user when the order was free.
                        AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                UserDto userDto = (UserDto) result;
                                if (userDto == null) return;
                                UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                        .payAppraisal(userDto.getToken(), orderId, 3, Md5Utils.md5(password), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                            @Override
                                            public void onResultFail(Object rawResponse, GeneralResponse response) {
                                                super.onResultFail(rawResponse, response);
                                                paySucceeded = false;
                                                box.clearPassword();
                                            }

                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                super.onResultSuccess(rawResponse, response);
                                                ToastUtil.show(getApplicationContext(), "支付成功");
                                                paySucceeded = true;
                                                popupWindow.dismiss();
                                                //更新之前的参数
                                                if (appraisalOrder.getAmount().doubleValue() == 0) {
                                                    // An appraisal amount of 0, for example 0.00, counts
                                                    // as a free appraisal, so the cached user's
                                                    // appraisal count is set to 0 and saved through
                                                    // MallAppUtil.updateUserDto. A non-zero amount
                                                    // leaves the cached user unchanged.
                                                    UserDto dto = AccountAppUtil.getToken();
                                                    dto.setAppraisalCount(0);
                                                    MallAppUtil.updateUserDto(ChoosePayStyleActivity.this, dto);
                                                }
                                                // Two broadcasts follow a type 4 success:
                                                // ORDER_PAY_SUCCESS and APPLY_IDNETIFY_SUCCESS. The
                                                // THIRD_PAY receiver sends the same pair.
                                                Intent intent = new Intent("ORDER_PAY_SUCCESS");
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                                Intent intent1 = new Intent("APPLY_IDNETIFY_SUCCESS");
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                                                openPaySuccessResult();
                                                finish();
                                            }
                                        });
                            }
                        });

                    } else if (orderType.equals("5")) {
                        AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                UserDto userDto = (UserDto) result;
                                if (userDto == null) return;
                                UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                        .addBargain(userDto.getToken(),
                                                goodsId,
                                                bargainPrice,
                                                reason,
                                                addressId, Md5Utils.md5(password), 3, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                            @Override
                                            public void onResultFail(Object rawResponse, GeneralResponse response) {
                                                // Type 5 failure only clears the box. paySucceeded
                                                // is not changed on this path.
                                                super.onResultFail(rawResponse, response);
                                                box.clearPassword();
                                            }

                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                super.onResultSuccess(rawResponse, response);
                                                popupWindow.dismiss();
                                                // Type 5 toasts the server's report text instead of
                                                // the fixed success text the other types use.
                                                ToastUtil.show(getApplicationContext(), response.getReport());
                                                Intent intent = new Intent("BARGAIN_CHANGE");
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                                openPaySuccessResult();
                                                finish();
                                            }
                                        });
                            }
                        });
                    } else if (orderType.equals("12")) {
                        //获取用户Token
                        AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                UserDto userDto = (UserDto) result;
                                if (userDto == null) return;
                                UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                        .updateVipMembershipGeneral(userDto.getToken(), vipType, timeType, openType,
                                                3, Md5Utils.md5(password), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                                    @Override
                                                    public void onResultFail(Object rawResponse, GeneralResponse response) {
                                                        super.onResultFail(rawResponse, response);
                                                        paySucceeded = false;
                                                        box.clearPassword();
                                                    }

                                                    @Override
                                                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                        super.onResultSuccess(rawResponse, response);
                                                        ToastUtil.show(getApplicationContext(), "支付成功");
                                                        paySucceeded = true;
                                                        popupWindow.dismiss();
                                                        // A membership payment marks the cached user as VIP
                                                        // status 1 with level vipType, saves it and
                                                        // broadcasts USERINFO_CHANGE so screens showing user
                                                        // info can refresh.
                                                        UserDto dto = AccountAppUtil.getToken();
                                                        dto.setVipStatus(1);
                                                        dto.setVipLevel(vipType);
                                                        MallAppUtil.updateUserDto(ChoosePayStyleActivity.this, dto);
                                                        Intent intent = new Intent("USERINFO_CHANGE");
                                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                                        openPaySuccessResult();
                                                        finish();
                                                    }
                                                });
                            }
                        });
                    } else if (orderType.equals("13")) {
                        //获取用户Token
                        AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                UserDto userDto = (UserDto) result;
                                if (userDto == null) return;
                                Integer[] idss = null;
                                if (ids != null) {
                                    idss = new Integer[ids.length];
                                    for (int i = 0; i < ids.length; i++) {
                                        idss[i] = ids[i];
                                    }
                                }
                                // The bounty request sends the type 13 fields from the intent with
                                // channel 3 and the hashed password.
                                UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                        .addForumAppraisal(userDto.getToken(), prize, title, description, images, idss, 3, Md5Utils.md5(password), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                            @Override
                                            public void onResultFail(Object rawResponse, GeneralResponse response) {
                                                super.onResultFail(rawResponse, response);
                                                paySucceeded = false;
                                                box.clearPassword();
                                            }

                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                super.onResultSuccess(rawResponse, response);
                                                ToastUtil.show(getApplicationContext(), "支付成功");
                                                paySucceeded = true;
                                                popupWindow.dismiss();
                                                // PUBLISH_SUCCESS tells other screens that the type
                                                // 13 bounty post was created along with its payment.
                                                Intent intent = new Intent("PUBLISH_SUCCESS");
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                                openPaySuccessResult();
                                                finish();
                                            }
                                        });

                            }
                        });
                    } else if (orderType.equals("14")) {
                        AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                UserDto dto = (UserDto) result;
                                if (dto == null) return;
                                String token = dto.getToken();
                                if (token == null) return;
                                UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                        .setAuthType(token, 3, Md5Utils.md5(password), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                            @Override
                                            public void onResultFail(Object rawResponse, GeneralResponse response) {
                                                super.onResultFail(rawResponse, response);
                                                paySucceeded = false;
                                                box.clearPassword();

                                            }

                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                super.onResultSuccess(rawResponse, response);
                                                ToastUtil.show(getApplicationContext(), "官方认证申请已提交，请耐心等待");
                                                //更改认证类型
                                                UserDto dto = AccountAppUtil.getToken();
                                                // Auth type 1 is written to the cached user here and
                                                // in the THIRD_PAY receiver after a type 14 payment.
                                                dto.setAuthType(1);
                                                MallAppUtil.updateUserDto(ChoosePayStyleActivity.this, dto);
                                                paySucceeded = true;
                                                popupWindow.dismiss();
                                                openPaySuccessResult();
                                                finish();
                                            }
                                        });
                            }
                        });
                    } else if (orderType.equals("15")) {
                        //获取用户Token
                        AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                UserDto userDto = (UserDto) result;
                                if (userDto == null) return;
                                UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                        .addColumn(userDto.getToken(),
                                                sortId, itemName, 3, Md5Utils.md5(password), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                                    @Override
                                                    public void onResultFail(Object rawResponse, GeneralResponse response) {
                                                        super.onResultFail(rawResponse, response);
                                                        paySucceeded = false;
                                                        box.clearPassword();
                                                    }

                                                    @Override
                                                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                        super.onResultSuccess(rawResponse, response);
                                                        ToastUtil.show(getApplicationContext(), "支付成功");
                                                        //置为已申请
                                                        UserDto dto = AccountAppUtil.getToken();
                                                        // Column flag 3 is written to the cached user after
                                                        // a type 15 payment, on this balance path and in the
                                                        // THIRD_PAY receiver.
                                                        dto.setIsHasColumn(3);
                                                        MallAppUtil.updateUserDto(ChoosePayStyleActivity.this, dto);
                                                        paySucceeded = true;
                                                        popupWindow.dismiss();
                                                        openPaySuccessResult();
                                                        finish();
                                                    }
                                                });
                            }
                        });
                    } else if (orderType.equals("17")) {
                        AccountAppUtil.forceGetLoginUser(ChoosePayStyleActivity.this, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                UserDto userDto = (UserDto) result;
                                if (userDto == null) return;
                                // Type 17 pays for top placement by goodsId and, on success, only
                                // shows a toast and opens the result page. No broadcast follows.
                                UserHttpHelper.getInstance(ChoosePayStyleActivity.this)
                                        .setGoodsTop(userDto.getToken(), goodsId, 3, Md5Utils.md5(password), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ChoosePayStyleActivity.this) {
                                            @Override
                                            public void onResultFail(Object rawResponse, GeneralResponse response) {
                                                super.onResultFail(rawResponse, response);
                                                paySucceeded = false;
                                                box.clearPassword();
                                            }

                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                super.onResultSuccess(rawResponse, response);
                                                ToastUtil.show(getApplicationContext(), "支付成功");
                                                paySucceeded = true;
                                                popupWindow.dismiss();
                                                openPaySuccessResult();
                                                finish();
                                            }
                                        });
                            }
                        });
                    }
                }
            }
        });
        // NUMBER appends a digit and BACK removes the last one. SWITCH clears the box and closes
        // the popup in the same way as the close icon.
        keyboard.setOnKeyboardListener(new NumericKeyboard.OnKeyboardListener() {
            @Override
            public void onKey(NumericKeyboard keyboard, NumericKeyboard.Type type, int digit) {
                switch (type) {
                    case NUMBER:
                        passwordBox.addDigit(digit);
                        break;
                    case SWITCH:
                        passwordBox.clearPassword();
                        popupWindow.dismiss();
                        break;
                    case BACK:
                        passwordBox.deleteLastDigit();
                        break;
                }
            }
        });
    }

    /**
     * Types 1, 2, 3, 11 and 16 show goods names and type 4 shows appraisal names. Any other type
     * gets no adapter, and loadOrderData hides the list for the fixed-item types.
     */
    private void initRecyclerView() {
        if (orderType.equals("1") || orderType.equals("2") || orderType.equals("3") || orderType.equals("11") || orderType.equals("16")) {
            initGoodsAdapter();
        } else if (orderType.equals("4")) {
            initAppraisalAdapter();
        }
    }

    /**
     * Pull-to-refresh and load-more are turned off because the list only shows names already
     * carried in the intent.
     */
    private void initAppraisalAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        goodsNameRecycler.setLayoutManager(manager);
        goodsNameRecycler.setPullRefreshEnabled(false);
        goodsNameRecycler.setLoadingMoreEnabled(false);
        appraisalNameAdapter = new AppraisalNameAdapter(this);
        goodsNameRecycler.setAdapter(appraisalNameAdapter);
    }


    /**
     * Same setup as initAppraisalAdapter, but with the goods adapter that types 1, 2, 3, 11 and 16
     * fill.
     */
    private void initGoodsAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        goodsNameRecycler.setLayoutManager(manager);
        goodsNameRecycler.setPullRefreshEnabled(false);
        goodsNameRecycler.setLoadingMoreEnabled(false);
        goodsNameAdapter = new GoodsNameAdapter(this);
        goodsNameRecycler.setAdapter(goodsNameAdapter);
    }

    /**
     * Reads the intent extras for the current order type into fields and fills the summary views.
     * The fields it sets are the ones the payment listeners and the popup read later.
     */
    private void loadOrderData() {

        //获取订单数据
        Intent intent = getIntent();
        // With no ORDER_TYPE extra nothing is loaded, and every field keeps its default, such as
        // orderId -1.
        if (orderType == null) return;
        // Types 1, 2 and 3 read the order from the ORDER_DATA entry of the BUNDLE extra and show
        // the name list instead of the single-name row.
        if (orderType.equals("1") || orderType.equals("2") || orderType.equals("3")) {
            goodsNameRecycler.setVisibility(View.VISIBLE);
            goodsNameLayout.setVisibility(View.GONE);
            // 获取订单
            Bundle bundle1 = intent.getBundleExtra("BUNDLE");
            order = (OrderDto) bundle1.getSerializable("ORDER_DATA");
            if (order != null) {
                orderId = order.getOrderId();
                // The guard checks getTotalAmount, while both views show the pay amount from
                // getOrderPayDto.
                if (order.getTotalAmount() != null) {
                    orderPriceText.setText(order.getOrderPayDto().getPayAmount().doubleValue() + "");
                    priceText.setText(order.getOrderPayDto().getPayAmount().doubleValue() + "");
                }
                if (order.getAddTime() != null) {
                    sellerNameText.setText(order.getAddTime());
                }
                // Type 1 lists only the first detail's goods name, so an order with three details
                // shows one name.
                if (orderType.equals("1")) {
                    orderStyleText.setText("商品");
                    //商品列表
                    List<OrderDetailDto> orderDetailDtos = order.getOrderDetailDtos();
                    if (orderDetailDtos != null && orderDetailDtos.size() > 0) {
                        List<OrderDetailDto> detailDtos = new ArrayList<>();
                        detailDtos.add(orderDetailDtos.get(0));
                        List<String> nameList = new ArrayList<>();
                        for (OrderDetailDto detailDto : detailDtos) {
                            nameList.add(detailDto.getGoodsName());
                        }
                        goodsNameAdapter.setListAll(nameList);
                    }
                } else if (orderType.equals("2")) {
                    // Type 2 also shows only the first detail's name, added directly without a
                    // loop.
                    orderStyleText.setText("抢购");
                    List<OrderDetailDto> orderDetailDtos = order.getOrderDetailDtos();
                    if (orderDetailDtos != null && orderDetailDtos.size() > 0) {
                        List<OrderDetailDto> detailDtos = new ArrayList<>();
                        detailDtos.add(orderDetailDtos.get(0));
                        List<String> nameList = new ArrayList<>();
                        nameList.add(orderDetailDtos.get(0).getGoodsName());
                        goodsNameAdapter.setListAll(nameList);
                    }
                } else if (orderType.equals("3")) {
                    // Type 3 lists every detail's goods name, so three details show three names.
                    orderStyleText.setText("商品");
                    //商品列表
                    List<OrderDetailDto> orderDetailDtos = order.getOrderDetailDtos();
                    if (orderDetailDtos != null && orderDetailDtos.size() > 0) {
                        List<String> nameList = new ArrayList<>();
                        for (OrderDetailDto detailDto : orderDetailDtos) {
                            nameList.add(detailDto.getGoodsName());
                        }
                        goodsNameAdapter.setListAll(nameList);
                    }
                }
            }
        }

        // Type 4 is an appraisal order from the same BUNDLE/ORDER_DATA entry. Its amount is shown
        // with the "元" suffix.
        if (orderType.equals("4")) {
            goodsNameRecycler.setVisibility(View.VISIBLE);
            goodsNameLayout.setVisibility(View.GONE);
            //鉴定订单
            Bundle bundle1 = intent.getBundleExtra("BUNDLE");
            appraisalOrder = (AppraisalOrderInfoDto) bundle1.getSerializable("ORDER_DATA");
            if (appraisalOrder != null) {
                orderId = appraisalOrder.getOrderId();
                orderPriceText.setText(appraisalOrder.getAmount().doubleValue() + "元");
                priceText.setText(appraisalOrder.getAmount().doubleValue() + "元");
                if (appraisalOrder.getAddTime() != null) {
                    sellerNameText.setText(appraisalOrder.getAddTime());
                }
                orderStyleText.setText("鉴定");
                // The goods names come ready as strings from the appraisal order and go straight
                // to the appraisal adapter when the list is non-empty.
                List<String> orderDetailDtos = appraisalOrder.getGoodsNames();
                if (orderDetailDtos != null && orderDetailDtos.size() > 0) {
                    appraisalNameAdapter.setListAll(orderDetailDtos);
                }
            }
        }


        //议价订单
        if (orderType.equals("5")) {
            // Type 5 takes all bargain inputs from extras. The price defaults to 0 and the ids to
            // -1 when missing, and the price is shown with "元".
            bargainPrice = intent.getDoubleExtra("BARGAIN_PRICE", 0);
            String goodName = intent.getStringExtra("GOODS_NAME");
            goodsId = intent.getIntExtra("GOODS_ID", -1);
            addressId = intent.getIntExtra("ADDRESS_ID", -1);
            reason = intent.getStringExtra("REASON");
            goodsNameRecycler.setVisibility(View.GONE);
            goodsNameLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            orderStyleText.setText("商品");
            orderNameText.setText(goodName);
            orderPriceText.setText(String.valueOf(bargainPrice) + "元");
            priceText.setText(String.valueOf(bargainPrice) + "元");
        }

        //商品类订单
        if (orderType.equals("11")) {
            // Type 11 reads the order from the ORDER_INFO extra directly rather than from a
            // bundle. Like type 3, it lists every detail's goods name.
            goodsNameRecycler.setVisibility(View.VISIBLE);
            goodsNameLayout.setVisibility(View.GONE);
            //获取订单
            order = (OrderDto) getIntent().getSerializableExtra("ORDER_INFO");
            if (order != null) {
                orderId = order.getOrderId();
                if (order.getTotalAmount() != null) {
                    orderPriceText.setText(order.getOrderPayDto().getPayAmount().doubleValue() + "");
                    priceText.setText(order.getOrderPayDto().getPayAmount().doubleValue() + "");
                }
                if (order.getAddTime() != null) {
                    sellerNameText.setText(order.getAddTime());
                }
                if (orderType.equals("11")) {
                    orderStyleText.setText("商品");
                    //商品列表
                    List<OrderDetailDto> orderDetailDtos = order.getOrderDetailDtos();
                    if (orderDetailDtos != null && orderDetailDtos.size() > 0) {
                        List<String> nameList = new ArrayList<>();
                        List<OrderDetailDto> detailDtos = new ArrayList<>();
                        detailDtos.add(orderDetailDtos.get(0));
                        for (OrderDetailDto detailDto : orderDetailDtos) {
                            nameList.add(detailDto.getGoodsName());
                        }
                        goodsNameAdapter.setListAll(nameList);
                    }
                }
            }
        }

        //会员续费
        if (orderType.equals("12")) {
            // Type 12 reads the membership fields and the display amount string from extras. Its
            // time extras use the keys timeType and openType.
            goodsNameRecycler.setVisibility(View.GONE);
            goodsNameLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            vipType = getIntent().getIntExtra("VIP_TYPE", -1);
            timeType = getIntent().getIntExtra("timeType", -1);
            openType = getIntent().getIntExtra("openType", -1);
            money = getIntent().getStringExtra("str_money");
            orderStyleText.setText("开通/续费会员");
            // An openType other than 1 or 2, such as the default -1, leaves the item name unset.
            if (openType == 1) {
                orderNameText.setText("开通会员");
            } else if (openType == 2) {
                orderNameText.setText("会员续费");
            }
            orderPriceText.setText(money);
            priceText.setText(money);
        }

        //全民鉴定
        if (orderType.equals("13")) {
            // Type 13 reads the bounty post fields from extras. The prize is shown as prize + "元",
            // so 20.0 shows "20.0元".
            goodsNameRecycler.setVisibility(View.GONE);
            goodsNameLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            orderStyleText.setText("全民鉴定");
            orderNameText.setText("全民鉴定赏金");
            prize = getIntent().getDoubleExtra("PRIZE", 0);
            title = getIntent().getStringExtra("TITLE");
            description = getIntent().getStringExtra("DES");
            images = getIntent().getStringArrayExtra("IMG_ARRAY");
            ids = getIntent().getIntArrayExtra("ID_ARRAY");
            orderPriceText.setText(prize + "元");
            priceText.setText(prize + "元");
        }

        //官方认证申请
        if (orderType.equals("14")) {
            // Types 14 and 15 have fixed prices set as text here. Type 15 also reads the column
            // category and name the requests need.
            goodsNameRecycler.setVisibility(View.GONE);
            goodsNameLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            orderStyleText.setText("官方认证");
            orderNameText.setText("官方认证");
            orderPriceText.setText("360.00元");
            priceText.setText("360.00元");
        } else if (orderType.equals("15")) {
            goodsNameRecycler.setVisibility(View.GONE);
            goodsNameLayout.setVisibility(View.VISIBLE);
            orderTimeLayout.setVisibility(View.GONE);
            orderStyleText.setText("专栏");
            orderNameText.setText("专栏申请");
            orderPriceText.setText("200.00元");
            priceText.setText("200.00元");
            sortId = getIntent().getIntExtra("SORTID", -1);
            itemName = getIntent().getStringExtra("NAME");
        } else if (orderType.equals("16")) {
            // Type 16 reads appraisal info from APPRAISAL_ORDER_DATA and passes its goods names to
            // the goods adapter that initRecyclerView created for this type.
            goodsNameRecycler.setVisibility(View.VISIBLE);
            goodsNameLayout.setVisibility(View.GONE);
            appraisalOrderInfo = (AppraisalOrderInfoDto) getIntent().getSerializableExtra("APPRAISAL_ORDER_DATA");
            orderStyleText.setText("官方鉴定");
            orderPriceText.setText(appraisalOrderInfo.getAmount().doubleValue() + "元");
            priceText.setText(appraisalOrderInfo.getAmount().doubleValue() + "元");
            sellerNameText.setText(appraisalOrderInfo.getAddTime());
            List<String> goodsNames = appraisalOrderInfo.getGoodsNames();
            goodsNameAdapter.setListAll(goodsNames);
        }

        if (orderType.equals("17")) {
            // Type 17 reads the goods name and id from extras. The key here is GOODSNAME, while
            // type 5 uses GOODS_NAME.
            String topName = intent.getStringExtra("GOODSNAME");
            goodsId = intent.getIntExtra("GOODS_ID", -1);
            goodsNameRecycler.setVisibility(View.GONE);
            goodsNameLayout.setVisibility(View.VISIBLE);
            // The current time is formatted into sellerNameText, but the view is hidden straight
            // away, so the text is not visible for type 17.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:时mm分");
            String dataStr = format.format(new Date());
            sellerNameText.setText(dataStr);
            sellerNameText.setVisibility(View.GONE);
            orderStyleText.setText("置顶");
            orderNameText.setText(topName);
            orderPriceText.setText("2.00元");
            priceText.setText("2.00元");


        }

        // Type 6 is loaded like types 1 to 3, but it is labeled "鉴定" and lists every detail's
        // goods name.
        if (orderType.equals("6")) {
            goodsNameRecycler.setVisibility(View.VISIBLE);
            goodsNameLayout.setVisibility(View.GONE);
            // 获取订单
            Bundle bundle1 = intent.getBundleExtra("BUNDLE");
            order = (OrderDto) bundle1.getSerializable("ORDER_DATA");
            if (order != null) {
                orderId = order.getOrderId();
                // For type 6 the order price view shows the total amount, while the payable view
                // shows the pay DTO's pay amount, so the two can differ.
                if (order.getTotalAmount() != null) {
                    orderPriceText.setText(order.getTotalAmount().doubleValue() + "");
                    priceText.setText(order.getOrderPayDto().getPayAmount().doubleValue() + "");
                }
                if (order.getAddTime() != null) {
                    sellerNameText.setText(order.getAddTime());
                }
                if (orderType.equals("4") || orderType.equals("6")) {
                    orderStyleText.setText("鉴定");
                }
                //商品列表
                List<OrderDetailDto> orderDetailDtos = order.getOrderDetailDtos();
                if (orderDetailDtos != null && orderDetailDtos.size() > 0) {
                    if (orderType.equals("6")) {
                        List<String> nameList = new ArrayList<>();
                        for (OrderDetailDto detailDto : orderDetailDtos) {
                            nameList.add(detailDto.getGoodsName());
                        }
                        goodsNameAdapter.setListAll(nameList);
                    } else {
                        List<OrderDetailDto> detailDtos = new ArrayList<>();
                        detailDtos.add(orderDetailDtos.get(0));
                        List<String> nameList = new ArrayList<>();
                        nameList.add(orderDetailDtos.get(0).getGoodsName());
                        goodsNameAdapter.setListAll(nameList);
                    }
                }
            }
        }
    }

    /**
     * Looks up every view used above. It must run before initRecyclerView and loadOrderData, which
     * write into these views.
     */
    private void bindViews() {

        orderStyleText = (TextView) findViewById(R.id.activity_pay_syle_tv_orederstyle);
        orderNameText = (TextView) findViewById(R.id.activity_pay_syle_tv_ordername);
        orderPriceText = (TextView) findViewById(R.id.activity_pay_syle_tv_orderprice);
        sellerNameText = (TextView) findViewById(R.id.activity_pay_syle_tv_sellername);
        priceText = (TextView) findViewById(R.id.activity_pay_syle_tv_price);
        weixinLayout = (LinearLayout) findViewById(R.id.activity_pay_syle_tv_weixin);
        zhifubaoLayout = (LinearLayout) findViewById(R.id.activity_pay_syle_tv_zhifubao);
        yueLayout = (LinearLayout) findViewById(R.id.activity_pay_syle_tv_yue);
        goodsNameRecycler = (XRecyclerView) findViewById(R.id.activity_pay_syle_recyler_goodsname);
        goodsNameLayout = (LinearLayout) findViewById(R.id.activity_pay_syle_ll_goodsname);
        containerLayout = (LinearLayout) findViewById(R.id.activity_pay_syle_ll_containor);
        orderTimeLayout = (LinearLayout) findViewById(R.id.activity_pay_syle_ll_ordertime);
    }

    //注册第三方支付广播
    private void registerPayReceiver() {
        // Uses LocalBroadcastManager, so only THIRD_PAY broadcasts sent inside this app reach the
        // receiver.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        payResultReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter("THIRD_PAY");
        broadcastManager.registerReceiver(payResultReceiver, filter);
    }

    //跳转成功页面
    private void openPaySuccessResult() {
        // RESULT 1 tells PayResultActivity to show success. The callers finish this activity right
        // after.
        Intent intent = new Intent(ChoosePayStyleActivity.this, PayResultActivity.class);
        intent.putExtra("RESULT", 1);
        startActivity(intent);
    }

    //跳转到失败页面
    private void openPayFailResult() {
        // RESULT 2 tells PayResultActivity to show failure. The receiver uses it for both the
        // failure and the unknown-result cases.
        Intent intent = new Intent(ChoosePayStyleActivity.this, PayResultActivity.class);
        intent.putExtra("RESULT", 2);
        startActivity(intent);
    }

    /**
     * 第三方支付广播
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles the WeChat or Alipay outcome. RESULT 1 runs the same per-type follow-up as the
         * balance success paths, RESULT 2 and any other value count as failure, and each case ends
         * by finishing the activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("THIRD_PAY".equals(intent.getAction())) {
                //支付成功
                if (intent.getIntExtra("RESULT", -1) == 1) {
                    // paySucceeded is set before the broadcasts, so onDestroy, which runs after
                    // finish(), sees the success and skips CANCEL_IDENTIFY for type 4.
                    paySucceeded = true;
                    // Each success branch sends the broadcasts or cache updates of the matching
                    // balance callback. Type 1 and type 2 here send REFRESH_GOODSINFO, while type
                    // 11 sends ORDER_CHANGE.
                    if (orderType.equals("1") || orderType.equals("2")) {
                        Intent intent1 = new Intent("REFRESH_GOODSINFO");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    } else if (orderType.equals("3")) {

                    } else if (orderType.equals("4")) {
                        Intent intent1 = new Intent("ORDER_PAY_SUCCESS");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                        Intent intent2 = new Intent("APPLY_IDNETIFY_SUCCESS");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                    } else if (orderType.equals("5")) {
                        Intent intent1 = new Intent("BARGAIN_CHANGE");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    } else if (orderType.equals("11")) {
                        Intent intent1 = new Intent("ORDER_CHANGE");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    } else if (orderType.equals("12")) {
                        // Same cached-user update as a type 12 balance payment: VIP level vipType
                        // and status 1, saved before USERINFO_CHANGE.
                        UserDto dto = AccountAppUtil.getToken();
                        dto.setVipLevel(vipType);
                        dto.setVipStatus(1);
                        MallAppUtil.updateUserDto(ChoosePayStyleActivity.this, dto);
                        Intent intent1 = new Intent("USERINFO_CHANGE");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    } else if (orderType.equals("13")) {
                        Intent intent1 = new Intent("PUBLISH_SUCCESS");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    } else if (orderType.equals("14")) {
                        ToastUtil.show(getApplicationContext(), "官方认证申请已提交，请耐心等待");
                        UserDto dto = AccountAppUtil.getToken();
                        dto.setAuthType(1);
                        MallAppUtil.updateUserDto(ChoosePayStyleActivity.this, dto);
                    } else if (orderType.equals("15")) {
                        ToastUtil.show(getApplicationContext(), "您的申请已提交，请耐心等待");
                        UserDto dto = AccountAppUtil.getToken();
                        dto.setIsHasColumn(3);
                        MallAppUtil.updateUserDto(ChoosePayStyleActivity.this, dto);
                    } else if (orderType.equals("17")) {
                        ToastUtil.show(getApplicationContext(), "置顶成功");
                    }
                    // Every success case opens the result page with RESULT 1, including type 3,
                    // whose branch sends nothing.
                    openPaySuccessResult();
                } else if (intent.getIntExtra("RESULT", -1) == 2) {
                    //支付失败
                    if (orderType.equals("1") || orderType.equals("2")) {
                        // On failure only types 1 and 2 broadcast REFRESH_GOODSINFO. The other
                        // type branches are empty, so every type then falls through to the shared
                        // failure handling below.
                        Intent intent1 = new Intent("REFRESH_GOODSINFO");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    } else if (orderType.equals("3")) {

                    } else if (orderType.equals("4")) {

                    } else if (orderType.equals("5")) {

                    } else if (orderType.equals("11")) {

                    } else if (orderType.equals("12")) {

                    } else if (orderType.equals("13")) {

                    } else if (orderType.equals("14")) {

                    } else if (orderType.equals("15")) {

                    } else if (orderType.equals("17")) {

                    }
                    paySucceeded = false;
                    openPayFailResult();
                } else {
                    // A RESULT that is neither 1 nor 2, including a missing extra read as -1, is
                    // handled exactly like a failure.
                    if (orderType.equals("1") || orderType.equals("2")) {
                        Intent intent1 = new Intent("REFRESH_GOODSINFO");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    } else if (orderType.equals("3")) {

                    } else if (orderType.equals("4")) {

                    } else if (orderType.equals("5")) {

                    } else if (orderType.equals("11")) {

                    } else if (orderType.equals("12")) {

                    } else if (orderType.equals("13")) {

                    } else if (orderType.equals("14")) {

                    } else if (orderType.equals("15")) {

                    } else if (orderType.equals("17")) {

                    }
                    paySucceeded = false;
                    openPayFailResult();
                }
                // Reached for every THIRD_PAY broadcast, so this screen closes after any
                // third-party outcome and the result page takes its place.
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Only type 4 sends a broadcast from here. If the appraisal payment did not succeed before
        // the screen closes, CANCEL_IDENTIFY carries the appraisal order id so the pending order
        // can be cancelled.
        if (orderType.equals("4")) {
            if (!paySucceeded) { //支付失败
                Intent intent1 = new Intent("CANCEL_IDENTIFY");
                intent1.putExtra("ORDER_ID", appraisalOrder.getOrderId());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
            } else if (orderType.equals("1")) { //支付成功
                Intent intent1 = new Intent("ORDER_PAY_SUCCESS");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
            }
        }
        // The receiver is unregistered before super.onDestroy so no THIRD_PAY broadcast reaches a
        // destroyed activity.
        broadcastManager.unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }
}
