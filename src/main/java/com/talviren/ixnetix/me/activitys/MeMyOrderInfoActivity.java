/*
 * Shows one order's details to either its buyer or its seller, depending on the "TYPE" extra, and
 * offers the actions that fit the order's state. onCreate reads the order id and role, registers a
 * local receiver for "ORDER_CHANGE", looks up views, sets up the goods list, loads the order and
 * then wires the click handlers. Each load first hides the action buttons and fetches the order
 * with the login user's token. It then stores the result in the shared order field, fills the text
 * views and shows only the buttons that match the status and return status for the role. Rating,
 * deleting and shipping send "ORDER_CHANGE", which this activity also receives, so the page
 * reloads; cancelling reloads directly instead.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.CompanyAdapter;
import com.talviren.ixnetix.me.adapters.MyOrderGoodsAdapter;
import com.talviren.ixnetix.me.adapters.SelectUserAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.CompanyDto;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.talviren.ixnetix.rpc.model.SellerDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.CompanyListResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.OrderDetailResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeMyOrderInfoActivity extends BaseActivity {

    /**
     * Shared by both roles. It is looked up in initViews, not in the role-specific init methods,
     * hidden on every load, and shown by both updateBuyerButtons and updateSellerButtons when a
     * return record exists and has finished or failed.
     */
    private TextView returnDetailButton;

    /**
     * Registered in registerOrderChangeReceiver and removed in onDestroy. It reloads the page on
     * "ORDER_CHANGE", including the broadcasts this activity sends itself after rating, deleting
     * or shipping.
     */
    private class OrderChangeBrocastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter already limits delivery to this action; the check keeps onReceive
            // ignoring anything else if the filter is widened.
            if ("ORDER_CHANGE".equals(action)) {
                loadOrderDetail();
            }
        }
    }

    private TextView buyerLookLogisticsButton;//买家查看物流
    private TextView judgeSellerButton;//买家评价卖家
    private TextView applyReturnButton;//买家申请退货
    private TextView buyerReturnDetailButton;//买家退货详情
    private TextView remindSendButton;//提醒发货
    private TextView cancelOrderButton;//取消订单
    private TextView payButton;//付款
    private TextView contactSellerButton;//联系卖家
    private TextView deleteButton;//删除订单
    /**
     * Made visible by updateBuyerButtons. hideAllButtons never hides it or contactSellerButton, so
     * once shown they stay shown while the activity lives.
     */
    private RelativeLayout buyerLayout;

    private TextView contactBuyerButton;//联系买家
    private TextView sendGoodsButton;//发货
    private TextView sellerLookLogisticsButton;//查看物流
    private TextView sellerDeleteOrderButton;//交易关闭后 删除订单
    private TextView sellerReturnDetailButton;//退货详情
    private TextView sellerOperateReturnButton; //处理退货
    /**
     * Made visible by updateSellerButtons. Like the buyer layout and contactBuyerButton, it is not
     * reset by hideAllButtons.
     */
    private RelativeLayout sellerLayout;

    private TextView statusView;
    /**
     * Holds the pay or return-handling countdown. It is hidden on each load and shown only for
     * unpaid buyer orders and pending returns. The text is computed once per bind and does not
     * tick.
     */
    private TextView restTimeView;
    private TextView buyerNameView;
    private TextView sellerNameView;

    private TextView receiverNameView;
    private TextView receiverPhoneView;
    private TextView addressView;
    private TextView orderNumberView;
    private TextView priceView;
    private TextView postageView;
    private TextView orderTimeView;
    private TextView receiveTimeView;

    private XRecyclerView orderGoodsRecycler;
    private ImageView backButton;
    private LinearLayout containerLayout;

    /**
     * Read from the "ORDERID" extra, or -1 when it is absent. Loading, cancelling, reminding and
     * applying for a return use this field. Rating, deleting and shipping use order.getOrderId()
     * from the loaded order instead.
     */
    private int orderId;
    private int orderType; // 1 买家,2卖家


    private MyOrderGoodsAdapter goodsAdapter;
    private OrderChangeBrocastReciever orderChangeReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Null until the first detail response arrives, and replaced on each later load, even with
     * null. Handlers that null-check it do nothing until then.
     */
    private OrderDto order;

    /**
     * 获取订单剩余付款时间 （秒）
     */
    private long getRemainingPayTime(OrderDto order) {
        // Gives the buyer 30 minutes (1,800,000 ms) from addTime, which is parsed as "yyyy-MM-dd
        // HH:mm:ss" in the device's default time zone. Elapsed milliseconds are subtracted and the
        // result is turned into seconds. Example: ordered 12:00:00, now 12:10:30, elapsed 630,000
        // ms, remaining 1,170,000 ms, so 1170 s. The result is negative once the window has
        // passed. If parsing throws, the catch leaves the result at 0.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String orderTime = order.getAddTime();
        long remainingTime = 0;
        try {
            Date orderDate = formatter.parse(orderTime);
            long orderTimeMillis = orderDate.getTime();
            long nowDateTime = new Date(System.currentTimeMillis()).getTime();
            // 付款剩余时间
            remainingTime = 1800000L
                    - (new Long(nowDateTime) - new Long(orderTimeMillis));
            // Integer division truncates toward zero, so -999 ms becomes 0 s rather than a
            // negative value.
            remainingTime /= 1000;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return remainingTime;
    }

    /**
     * 获取订单剩余处理时间 （秒）
     */
    private long getRemainingHandleTime(OrderDto order, int days) {
        // Same calculation as getRemainingPayTime, but it starts from returnTime and uses a window
        // of the given number of days. Callers pass 2 for an order in status 2 and 3 otherwise. If
        // parsing throws, the result stays 0.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String returnTime = order.getReturnTime();
        long remainingTime = 0;
        try {
            Date returnDate = formatter.parse(returnTime);
            long orderTimeMillis = returnDate.getTime();
            long nowDateTime = new Date(System.currentTimeMillis()).getTime();
            // 处理剩余时间
            remainingTime = (days * 24 * 60 * 60 * 1000) - (new Long(nowDateTime) - new Long(orderTimeMillis));
            remainingTime /= 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remainingTime;
    }

    /**
     * Must run after initViews and initOrderGoodsList, because it dereferences every button field
     * and goodsAdapter. Handlers read the order field when clicked, so they always act on the
     * latest load.
     */
    private void setClickListeners() {

        // pos indexes order.getOrderDetailDtos(), the same list bindOrderData gives the adapter.
        // The goods id and type are passed as strings under "GOODS_ID" and "TYPE".
        goodsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int pos) {
                if (order == null) {
                    return;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("GOODS_ID", String.valueOf(order.getOrderDetailDtos().get(pos).getGoodsId()));
                data.put("TYPE", String.valueOf(order.getOrderDetailDtos().get(pos).getGoodsType().intValue()));
                MeAppUtil.openGoodsInfo(MeMyOrderInfoActivity.this, data);
            }
        });

        // Opens the return detail page with the whole loaded order under "DATA". The buyer and
        // seller return detail handlers below do the same.
        returnDetailButton.setOnClickListener(new View.OnClickListener() {//退货详情
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                Intent intent = new Intent(MeMyOrderInfoActivity.this, ReturnDetailActivity.class);
                intent.putExtra("DATA", order);
                startActivity(intent);
            }
        });

        // The buyer and seller logistics handlers are identical: both send "TYPE" 2 and the order.
        // The buttons become visible only after a load has set order.
        buyerLookLogisticsButton.setOnClickListener(new View.OnClickListener() {//买家查看物流
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeMyOrderInfoActivity.this, KuaidiniaoActivity.class);
                intent.putExtra("TYPE", 2);
                intent.putExtra("DATA", order);
                startActivity(intent);

            }
        });
        sellerLookLogisticsButton.setOnClickListener(new View.OnClickListener() {//查看物流
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeMyOrderInfoActivity.this, KuaidiniaoActivity.class);
                intent.putExtra("TYPE", 2);
                intent.putExtra("DATA", order);
                startActivity(intent);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With more than one seller it opens the chooser popup. With exactly one it opens chat
        // with that seller directly. With a null or empty seller list it does nothing.
        contactSellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                if (order.getSellerDtos() != null) {
                    if (order.getSellerDtos().size() > 1) {
                        showSellerChooser(order.getSellerDtos());
                    } else if (order.getSellerDtos().size() == 1) {
                        SellerDto s = order.getSellerDtos().get(0);
                        MessageAppUtil.startUserChat(
                                MeMyOrderInfoActivity.this,
                                s.getSellerId(),
                                s.getSellerName(),
                                s.getSellerHeadImgUrl()
                        );
                    }
                }
            }
        });

        // Chats with the order's buyer, using the same nickname that bindOrderData shows as the
        // buyer name.
        contactBuyerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                MessageAppUtil.startUserChat(
                        MeMyOrderInfoActivity.this,
                        order.getUserId(),
                        order.getNickName(),
                        order.getHeadImgUrl()
                );
            }
        });

        // Cancels by the intent's orderId. On success it calls loadOrderDetail directly instead of
        // broadcasting, so only this page refreshes.
        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(MeMyOrderInfoActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        handleUser((UserDto) data);
                    }

                    // Each server action in this class has this shape: cast the callback object to
                    // UserDto, stop when it is null, then call UserHttpHelper with the user's
                    // token.
                    private void handleUser(UserDto u) {
                        if (u == null) {
                            return;
                        }
                        UserHttpHelper.getInstance(MeMyOrderInfoActivity.this)
                                .cancelOrder(u.getToken(), orderId, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, MeMyOrderInfoActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse resObj) {
                                        super.onResultSuccess(rawResponse, resObj);
                                        ToastUtil.show(getApplicationContext(), "取消订单成功");
                                        loadOrderDetail();
                                    }
                                });
                    }
                });

            }
        });

        // Hands MeAppUtil.orderPay a map with the fixed "ORDER_TYPE" value "11" and the loaded
        // order under "ORDER_INFO".
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("ORDER_TYPE", "11");
                data.put("ORDER_INFO", order);
                MeAppUtil.orderPay(MeMyOrderInfoActivity.this, data);
            }
        });

        // Changes nothing shown here, so there is no reload; the toast shows the server's report
        // text.
        remindSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(MeMyOrderInfoActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        handleUser((UserDto) data);
                    }

                    private void handleUser(UserDto u) {
                        if (u == null) {
                            return;
                        }

                        UserHttpHelper.getInstance(MeMyOrderInfoActivity.this)
                                .remindOrder(u.getToken(), orderId, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, MeMyOrderInfoActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse resObj) {
                                        super.onResultSuccess(rawResponse, resObj);
                                        ToastUtil.show(getApplicationContext(), resObj.getReport());
                                    }
                                });
                    }
                });


            }
        });
        // Status 2 (not yet shipped) opens the return form with "TYPE" 1, and status 3 (shipped)
        // with "TYPE" 2, both with "ORDER_ID". Any other status opens nothing. This matches
        // updateBuyerButtons, which shows the button only for statuses 2 and 3 with no return
        // record.
        applyReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) {//空的话不跳转
                    return;
                }
                Intent intent = new Intent(MeMyOrderInfoActivity.this, ApplyReturnActivity.class);
                //发货前退货
                if (order.getStatus() == 2) {
                    intent.putExtra("TYPE", 1);
                    intent.putExtra("ORDER_ID", orderId);
                }
                //发货后退货
                else if (order.getStatus() == 3) {
                    intent.putExtra("TYPE", 2);
                    intent.putExtra("ORDER_ID", orderId);
                } else {//订单状态不对 不跳转
                    return;
                }
                startActivity(intent);

            }
        });
        buyerReturnDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                Intent intent = new Intent(MeMyOrderInfoActivity.this, ReturnDetailActivity.class);
                intent.putExtra("DATA", order);
                startActivity(intent);

            }
        });

        // Passes the loaded order's id into the dialog, whose confirm handler sends it with the
        // ratings.
        judgeSellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null) {
                    showJudgeDialog(order.getOrderId());
                }

            }
        }
        );
        // deleteOrders takes an Integer array, so the single id is wrapped in a one-element array.
        // The seller's delete button below does the same.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer[] orderIds = new Integer[1];
                orderIds[0] = order.getOrderId();
                showDeleteDialog(orderIds);
            }
        });
        // Uses the loaded order's id rather than the intent's orderId field.
        sendGoodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendGoodsDialog(order.getOrderId());
            }
        });

        sellerDeleteOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer[] orderIds = new Integer[1];
                orderIds[0] = order.getOrderId();
                showDeleteDialog(orderIds);
            }
        });

        // OperateReturnActivity gets the whole order under "DATA". The button shows only for a
        // pending return whose sellerReturnStatus is neither "2" nor "3".
        sellerOperateReturnButton.setOnClickListener(new View.OnClickListener() {//处理退货
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                Intent intent = new Intent(MeMyOrderInfoActivity.this, OperateReturnActivity.class);
                intent.putExtra("DATA", order);
                startActivity(intent);

            }
        });
        sellerReturnDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                Intent intent = new Intent(MeMyOrderInfoActivity.this, ReturnDetailActivity.class);
                intent.putExtra("DATA", order);
                startActivity(intent);

            }
        });
    }

    /**
     * Resets both ratings to -1 so an earlier dialog's choice does not carry over. Star N in a row
     * sets that row's rating to N, paints stars 1 to N selected and the rest unselected. Example:
     * tapping the third goods star gives goodsRating 3, stars 1–3 selected and 4–5 unselected.
     */
    private void showJudgeDialog(Integer orderId) {
        goodsRating = -1;
        serviceRating = -1;

        View v = LayoutInflater.from(this).inflate(R.layout.layout_dialog_judge_seller, null);
        final ImageView goodsStar1 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_goodsquality_star1);
        final ImageView goodsStar2 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_goodsquality_star2);
        final ImageView goodsStar3 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_goodsquality_star3);
        final ImageView goodsStar4 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_goodsquality_star4);
        final ImageView goodsStar5 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_goodsquality_star5);

        final ImageView serviceStar1 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_servequality_star1);
        final ImageView serviceStar2 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_servequality_star2);
        final ImageView serviceStar3 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_servequality_star3);
        final ImageView serviceStar4 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_servequality_star4);
        final ImageView serviceStar5 = (ImageView) v.findViewById(R.id.layout_judgeseller_iv_servequality_star5);
        TextView ensureButton = (TextView) v.findViewById(R.id.layout_judgeseller_tv_ensure);
        AlertDialog builder = new AlertDialog.Builder(this).setView(v).create();
        builder.setCancelable(true);
        builder.show();


        goodsStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsRating = 1;
                goodsStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar2.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                goodsStar3.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                goodsStar4.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                goodsStar5.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        goodsStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsRating = 2;
                goodsStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar2.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar3.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                goodsStar4.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                goodsStar5.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        goodsStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsRating = 3;
                goodsStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar2.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar3.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar4.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                goodsStar5.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        goodsStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsRating = 4;
                goodsStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar2.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar3.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar4.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar5.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        goodsStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsRating = 5;
                goodsStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar2.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar3.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar4.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                goodsStar5.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
            }
        });

        serviceStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceRating = 1;
                serviceStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar2.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                serviceStar3.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                serviceStar4.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                serviceStar5.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        serviceStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceRating = 2;
                serviceStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar2.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar3.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                serviceStar4.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                serviceStar5.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        serviceStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceRating = 3;
                serviceStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar2.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar3.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar4.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
                serviceStar5.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        serviceStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceRating = 4;
                serviceStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar2.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar3.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar4.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar5.setImageDrawable(getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        serviceStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceRating = 5;
                serviceStar1.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar2.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar3.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar4.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
                serviceStar5.setImageDrawable(getResources().getDrawable(R.mipmap.selected_star));
            }
        });

        // Both rows must be rated before sending; each toast names the missing row. On success the
        // dialog closes and "ORDER_CHANGE" is sent, so this page reloads and the buttons are
        // worked out again from the server's order.
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsRating == -1) {
                    ToastUtil.show(getApplicationContext(), "请对商品质量做出评价");
                    return;
                }
                if (serviceRating == -1) {
                    ToastUtil.show(getApplicationContext(), "请对服务质量做出评价");
                    return;
                }
                AccountAppUtil.forceGetLoginUser(MeMyOrderInfoActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        handleUser((UserDto) data);
                    }

                    private void handleUser(UserDto u) {
                        if (u == null) {
                            return;
                        }

                        // Here orderId is the method parameter, which shadows the field, so the
                        // loaded order's id is sent.
                        UserHttpHelper.getInstance(MeMyOrderInfoActivity.this).evaluateOrder(u.getToken(), orderId, goodsRating, serviceRating, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, MeMyOrderInfoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse resObj) {
                                super.onResultSuccess(rawResponse, resObj);
                                ToastUtil.show(getApplicationContext(), "评价成功");
                                builder.dismiss();
                                sendOrderChangedBroadcast();
                            }
                        });
                    }

                });

            }
        });

    }

    /**
     * -1 means no star has been chosen yet; 1 to 5 is the star count. They are fields rather than
     * locals because the anonymous star listeners assign them.
     */
    private int goodsRating;
    private int serviceRating;


    /**
     * Lists the sellers in a full-screen popup over containerLayout, with a transparent background
     * and outside touches enabled. Tapping a seller opens chat with that seller at the same
     * position in the list and closes the popup. Cancel closes it without chatting.
     */
    private void showSellerChooser(final List<SellerDto> sellers) {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_user_choose, null, false);
        XRecyclerView sellerRecycler = (XRecyclerView) v.findViewById(R.id.window_celect_user_recyler);
        TextView tv_cancel = (TextView) v.findViewById(R.id.window_celect_user_cancel);
        sellerRecycler.setLayoutManager(new LinearLayoutManager(this));
        final SelectUserAdapter adp = new SelectUserAdapter(this);
        sellerRecycler.setAdapter(adp);
        adp.setListAll(sellers);
        final PopupWindow window = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.showAtLocation(containerLayout, Gravity.CENTER, 0, 0);
        adp.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int pos) {
                Map<String, Object> dataPass = new HashMap<>();
                dataPass.put("userId", sellers.get(pos).getSellerId());
                dataPass.put("userName", sellers.get(pos).getSellerName());
                dataPass.put("userImg", sellers.get(pos).getSellerHeadImgUrl());
                MessageAppUtil.startUserChat(
                        MeMyOrderInfoActivity.this,
                        sellers.get(pos).getSellerId(),
                        sellers.get(pos).getSellerName(),
                        sellers.get(pos).getSellerHeadImgUrl()
                );
                window.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

    }

    /**
     * Confirm gets the login user, deletes the given ids, then toasts, dismisses, broadcasts
     * "ORDER_CHANGE" and finishes this activity. The broadcast comes before finish so other local
     * receivers of the action hear about the deletion. The negative button only dismisses.
     */
    private void showDeleteDialog(final Integer[] orderIds) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).setTitle("确认删除此订单？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountAppUtil.forceGetLoginUser(MeMyOrderInfoActivity.this, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object data) {
                                handleUser((UserDto) data);
                            }

                            private void handleUser(UserDto u) {
                                if (u == null) {
                                    return;
                                }
                                UserHttpHelper.getInstance(MeMyOrderInfoActivity.this).deleteOrders(u.getToken(), orderIds, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, MeMyOrderInfoActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse resObj) {
                                        super.onResultSuccess(rawResponse, resObj);
                                        ToastUtil.show(getApplicationContext(), "删除成功");
                                        dialog.dismiss();
                                        sendOrderChangedBroadcast();
                                        finish();
                                    }
                                });
                            }
                        });

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        mAlertDialog.setCancelable(true);
        mAlertDialog.show();
    }

    /**
     * Holds the express companies from the latest request in showSendGoodsDialog. Item clicks
     * index it by position, matching the list given to the company adapter.
     */
    private List<CompanyDto> companies;
    /**
     * -1 until a company is picked in the current ship dialog; the confirm button rejects -1.
     */
    private int companyId;

    /**
     * The goods list does not page: pull-to-refresh and load-more are both off. The adapter
     * created here must exist before setClickListeners and bindOrderData use it.
     */
    private void initOrderGoodsList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        orderGoodsRecycler.setPullRefreshEnabled(false);
        orderGoodsRecycler.setLoadingMoreEnabled(false);
        orderGoodsRecycler.setLayoutManager(manager);
        goodsAdapter = new MyOrderGoodsAdapter(this);
        orderGoodsRecycler.setPullRefreshEnabled(false);
        orderGoodsRecycler.setLoadingMoreEnabled(false);
        orderGoodsRecycler.setAdapter(goodsAdapter);

    }

    /**
     * Resets companyId, shows the dialog and requests the company list while it is open. Tapping
     * the company row reveals the list. Picking an entry fills the name, records its id and hides
     * the list again.
     */
    private void showSendGoodsDialog(final Integer orderId) {
        companyId = -1;
        View v = LayoutInflater.from(MeMyOrderInfoActivity.this).inflate(R.layout.layout_dialog_sendgoods, null);
        final AlertDialog dialog = new AlertDialog.Builder(MeMyOrderInfoActivity.this).setView(v).create();
        dialog.setCancelable(true);
        dialog.show();
        LinearLayout companyLayout = (LinearLayout) v.findViewById(R.id.layout_dialog_sendgoods_ll_company);
        final TextView companyNameView = (TextView) v.findViewById(R.id.layout_dialog_sendgoods_tv_companyname);
        final EditText numberEdit = (EditText) v.findViewById(R.id.layout_dialog_sendgoods_et_number);
        TextView ensureButton = (TextView) v.findViewById(R.id.layout_dialog_sendgoods_tv_ensure);
        final XRecyclerView companyRecycler = (XRecyclerView) v.findViewById(R.id.layout_dialog_sendgoods_recyler);
        companyRecycler.setLayoutManager(new LinearLayoutManager(this));
        final CompanyAdapter companyAdapter = new CompanyAdapter(this);
        companyRecycler.setAdapter(companyAdapter);

        AccountAppUtil.forceGetLoginUser(MeMyOrderInfoActivity.this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object data) {
                handleUser((UserDto) data);
            }

            private void handleUser(UserDto u) {
                if (u == null) {
                    return;
                }
                UserHttpHelper.getInstance(MeMyOrderInfoActivity.this).getExpressCompanies(u.getToken(), new BaseHttpCallBack<CompanyListResponse>(CompanyListResponse.class, MeMyOrderInfoActivity.this) {
                    @Override
                    public void onResultSuccess(Object rawResponse, CompanyListResponse resObj) {
                        super.onResultSuccess(rawResponse, resObj);
                        // The field is replaced even when the response holds no data. The adapter
                        // is filled only when the list is non-empty, so an empty reply leaves the
                        // dropdown blank.
                        companies = resObj.getData();
                        if (companies != null && companies.size() > 0) {
                            companyAdapter.setListAll(companies);
                        }
                    }
                });
            }
        });


        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyRecycler.setVisibility(View.VISIBLE);

            }
        });

        companyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int pos) {
                companyNameView.setText(companies.get(pos).getName());
                companyId = companies.get(pos).getCompanyId();
                // INVISIBLE hides the list but keeps its space in the layout, unlike GONE.
                companyRecycler.setVisibility(View.INVISIBLE);

            }
        });

        // Checks in this order: a company was picked, the trimmed tracking number is not empty,
        // and it is not exactly "0". Examples: "  " is rejected as empty, " 0 " trims to "0" and
        // is rejected, and "00" passes.
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (companyId == -1) {
                    ToastUtil.show(getApplicationContext(), "请选择物流公司");
                    return;
                }
                final String orderNumber = numberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(orderNumber)) {
                    ToastUtil.show(getApplicationContext(), "请输入订单号");
                    return;
                }
                if (orderNumber.equals("0")) {
                    ToastUtil.show(getApplicationContext(), "请输入正确的订单号");
                    return;
                }
                AccountAppUtil.forceGetLoginUser(MeMyOrderInfoActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        handleUser((UserDto) data);
                    }

                    private void handleUser(UserDto u) {
                        if (u == null) {
                            return;
                        }
                        // Sends the order id parameter, the picked company id and the trimmed
                        // number. On success the dialog closes and the broadcast reloads the page
                        // into the next state.
                        UserHttpHelper.getInstance(MeMyOrderInfoActivity.this).sendGoods(u.getToken(), orderId, companyId, orderNumber, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, MeMyOrderInfoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse resObj) {
                                super.onResultSuccess(rawResponse, resObj);
                                ToastUtil.show(getApplicationContext(), "发货成功");
                                dialog.dismiss();
                                sendOrderChangedBroadcast();
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Hides the buttons before the request, so buttons from an earlier state cannot stay while it
     * runs. If the user is null or the response has no order, nothing is shown again and earlier
     * texts remain.
     */
    private void loadOrderDetail() {
        hideAllButtons();
        AccountAppUtil.forceGetLoginUser(MeMyOrderInfoActivity.this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object data) {
                handleUser((UserDto) data);
            }

            private void handleUser(UserDto u) {
                if (u == null) {
                    return;
                }
                UserHttpHelper.getInstance(MeMyOrderInfoActivity.this).getOrderDetail(u.getToken(), orderId, new BaseHttpCallBack<OrderDetailResponse>(OrderDetailResponse.class, MeMyOrderInfoActivity.this) {
                    @Override
                    public void onResultSuccess(Object rawResponse, OrderDetailResponse resObj) {
                        super.onResultSuccess(rawResponse, resObj);
                        // Stored before the null check, so an empty response clears order, and the
                        // null-guarded handlers then do nothing.
                        order = resObj.getData();
                        if (order != null) {
                            bindOrderData();
                        }
                    }
                });
            }
        });

    }

    /**
     * Hides every action button and the countdown, but not the role layouts or the two contact
     * buttons. The role methods afterwards show only what the current state needs.
     */
    private void hideAllButtons() {


        payButton.setVisibility(View.GONE);
        buyerReturnDetailButton.setVisibility(View.GONE);
        remindSendButton.setVisibility(View.GONE);
        buyerLookLogisticsButton.setVisibility(View.GONE);
        judgeSellerButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        sendGoodsButton.setVisibility(View.GONE);
        sellerLookLogisticsButton.setVisibility(View.GONE);
        sellerDeleteOrderButton.setVisibility(View.GONE);
        sellerOperateReturnButton.setVisibility(View.GONE);
        sellerReturnDetailButton.setVisibility(View.GONE);

        cancelOrderButton.setVisibility(View.GONE);
        applyReturnButton.setVisibility(View.GONE);
        returnDetailButton.setVisibility(View.GONE);

        restTimeView.setVisibility(View.GONE);//不做操作的倒计时 全部隐藏
    }


    /**
     * Expects order, its orderPayDto and its sellerDtos to be non-null, since all three are
     * dereferenced. It fills the texts, sets the buyer status text, then calls
     * updateButtonsByRole, which may overwrite that status.
     */
    private void bindOrderData() {
        goodsAdapter.setListAll(order.getOrderDetailDtos());


        receiverNameView.setText(order.getOrderPayDto().getReceiverName());
        receiverPhoneView.setText(order.getOrderPayDto().getReceiverPhone());
        // Province, city, area and street are joined with no separator.
        addressView.setText(order.getOrderPayDto().getProvince() + order.getOrderPayDto().getCity() + order.getOrderPayDto().getArea() + order.getOrderPayDto().getAddress());
        // Appending "" turns the value into a String, so a bare int cannot reach setText(int),
        // which reads ints as string resource ids.
        orderNumberView.setText(order.getOrderNo() + "");
        priceView.setText(order.getOrderPayDto().getPayAmount() + "（包含运费）");
        postageView.setText(order.getOrderPayDto().getFreight() + "");
        buyerNameView.setText(order.getNickName());
        orderTimeView.setText(order.getAddTime());

        List<SellerDto> sDtos = order.getSellerDtos();

        // Joins seller names with "、", leaving it off after the last name: ["A","B","C"] gives
        // "A、B、C", and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sDtos.size(); i++) {
            sb.append(i == sDtos.size() - 1 ? sDtos.get(i).getSellerName() : sDtos.get(i).getSellerName() + "、");
        }

        sellerNameView.setText(sb.toString());
        // A null or empty receive time shows "未收货" instead of a blank.
        if (order.getReceiveTime() == null || order.getReceiveTime().equals("")) {
            receiveTimeView.setText("未收货");
        } else {
            receiveTimeView.setText(order.getReceiveTime());
        }
        // Buyer status text. When a return record exists, status 4 reads "已完成" whatever the return
        // state; otherwise return status 1–3 picks the text. Other values leave the previous text.
        // For the seller, updateSellerButtons sets the status text.
        if (orderType == 1) {//买家订单状态判断
            if (order.getReturnStatus() != null) {

                if (order.getStatus() == 4) {
                    statusView.setText("已完成");
                } else {
                    switch (order.getReturnStatus()) {
                        case 1://退货中
                            statusView.setText("退货中");
                            break;
                        case 2://退货成功
                            statusView.setText("退货成功");
                            break;
                        case 3://退货失败
                            statusView.setText("退货失败");
                            break;
                        default:
                            break;
                    }

                }
            }
            else {
                switch (order.getStatus()) {
                    case 1://未支付
                        statusView.setText("未付款");
                        break;
                    case 2://待发货
                        statusView.setText("待发货");
                        break;
                    case 3://待收货
                        statusView.setText("待收货");
                        break;
                    case 4://已完成
                        statusView.setText("已完成");
                        break;
                    case 5://已取消
                        statusView.setText("已取消");
                        break;
                    default:
                        break;
                }

            }
        }
        else if (orderType == 2) {

        }
        // Must run after the status text above, because the role methods overwrite it in some
        // cases. Example: a buyer with return status 3 and status 2 first gets "退货失败" here, then
        // "待发货" from updateBuyerButtons.
        updateButtonsByRole();
    }

    /**
     * A role other than 1 or 2, such as the -1 default for a missing extra, shows no role layout
     * and no buttons.
     */
    private void updateButtonsByRole() {
        if (orderType == 1) {//买家
            updateBuyerButtons();
        } else if (orderType == 2) {//卖家
            updateSellerButtons();
        }
    }

    /**
     * Seller view. A return record with status 4 shows "已完成" and the shared return detail button.
     * Otherwise the return status decides. Without a return record, the order status alone
     * decides.
     */
    private void updateSellerButtons() {

        sellerLayout.setVisibility(View.VISIBLE);
        contactBuyerButton.setVisibility(View.VISIBLE);
        if (order.getReturnStatus() != null) {
            if (order.getStatus() == 4) {//订单完成
                statusView.setText("已完成");
                returnDetailButton.setVisibility(View.VISIBLE);
            } else {
                switch (order.getReturnStatus()) {
                    case 1://退货中
                        // sellerReturnStatus is compared as the strings "2" and "3". Either shows
                        // return detail only; any other value shows the handle-return button and
                        // the handling countdown.
                        if (order.getSellerReturnStatus().equals("2") || order.getSellerReturnStatus().equals("3")) {
                            sellerReturnDetailButton.setVisibility(View.VISIBLE);
                        } else {
                            sellerOperateReturnButton.setVisibility(View.VISIBLE);
                            //倒计时
                            restTimeView.setVisibility(View.VISIBLE);
                            // Status 2 gets a 2-day window and any other status 3 days; both count
                            // from returnTime.
                            if (order.getStatus() == 2) {//发货前退货
                                long remainingTime = getRemainingHandleTime(order, 2);
                                if (remainingTime >= 0) {
                                    // Converts seconds to hours and leftover minutes. Example:
                                    // 100,000 s is 1666 min, which gives 27 h and 46 min, shown as
                                    // "剩余处理时间27小时46分".
                                    long minute = remainingTime / 60;
                                    long hour = minute / 60;
                                    minute = minute % 60;
                                    restTimeView.setText("剩余处理时间" + hour + "小时" + minute + "分");
                                } else {
                                    restTimeView.setText("剩余处理时间：0时0分");
                                }
                            } else {//发货后退货
                                long remainingTime = getRemainingHandleTime(order, 3);
                                if (remainingTime >= 0) {
                                    long minute = remainingTime / 60;
                                    long hour = minute / 60;
                                    minute = minute % 60;
                                    restTimeView.setText("剩余处理时间" + hour + "小时" + minute + "分");
                                } else {
                                    restTimeView.setText("剩余处理时间0时0分");
                                }
                            }
                        }

                        // Set after either sub-branch, so every pending return reads "退货中".
                        statusView.setText("退货中");

                        break;
                    case 2://退货成功
                        statusView.setText("退货成功");
                        returnDetailButton.setVisibility(View.VISIBLE);
                        break;
                    // A failed return shows the shared return detail button plus the normal button
                    // for the order status: shipping for 2, logistics for 3, delete for 4, and
                    // none for 5.
                    case 3://退货失败
                        returnDetailButton.setVisibility(View.VISIBLE);
                        switch (order.getStatus()) {
                            case 2://待发货
                                statusView.setText("待发货");
                                sendGoodsButton.setVisibility(View.VISIBLE);
                                break;
                            case 3://待收货
                                statusView.setText("待收货");
                                sellerLookLogisticsButton.setVisibility(View.VISIBLE);
                                break;
                            case 5://已取消
                                statusView.setText("已取消");
                                break;
                            case 4://已完成
                                statusView.setText("已完成");
                                sellerDeleteOrderButton.setVisibility(View.VISIBLE);
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }


            }
        } else {
            // No return record. Status 1 only shows "待付款" because the seller has no action. Status
            // 2 offers shipping, 3 logistics, 4 delete, and 5 only text.
            switch (order.getStatus()) {
                case 1://未支付
                    statusView.setText("待付款");
                    break;
                case 2://待发货
                    statusView.setText("待发货");
                    sendGoodsButton.setVisibility(View.VISIBLE);
                    break;
                case 3://待收货
                    statusView.setText("待收货");
                    sellerLookLogisticsButton.setVisibility(View.VISIBLE);
                    break;
                case 4://已完成
                    statusView.setText("已完成");
                    sellerDeleteOrderButton.setVisibility(View.VISIBLE);
                    break;
                case 5://已取消
                    statusView.setText("已取消");

                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Buyer view. It mirrors the seller logic but with buyer actions, and status 4 with a return
     * record offers both return detail and delete.
     */
    private void updateBuyerButtons() {
        buyerLayout.setVisibility(View.VISIBLE);
        contactSellerButton.setVisibility(View.VISIBLE);
        if (order.getReturnStatus() != null) {
            if (order.getStatus() == 4) {//订单完成
                returnDetailButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                // Set before the switch as the default. Return status 1 keeps it, while cases 2
                // and 3 overwrite it.
                statusView.setText("退货中");
                switch (order.getReturnStatus()) {
                    case 1://退货中
                        buyerReturnDetailButton.setVisibility(View.VISIBLE);
                        //倒计时
                        restTimeView.setVisibility(View.VISIBLE);
                        // Example for the 3-day case: return filed 10:00, now 10:00 the next day,
                        // 48 h left, which is 172,800 s, so 2880 min, shown as 48 h 0 min.
                        if (order.getStatus() == 2) {//发货前退货
                            long remainingTime = getRemainingHandleTime(order, 2);
                            if (remainingTime < 0) {
                                restTimeView.setText("剩余处理时间：0时0分");
                            } else {
                                long minute = remainingTime / 60;
                                long hour = minute / 60;
                                minute = minute % 60;
                                restTimeView.setText("剩余处理时间" + hour + "小时" + minute + "分");
                            }
                        } else {//发货后退货
                            long remainingTime = getRemainingHandleTime(order, 3);
                            if (remainingTime < 0) {
                                restTimeView.setText("剩余处理时间0时0分");
                            } else {
                                long minute = remainingTime / 60;
                                long hour = minute / 60;
                                minute = minute % 60;
                                restTimeView.setText("剩余处理时间" + hour + "小时" + minute + "分");
                            }
                        }

                        break;
                    case 2://退货成功
                        statusView.setText("退货成功");
                        returnDetailButton.setVisibility(View.VISIBLE);
                        break;
                    case 3://退货失败
                        returnDetailButton.setVisibility(View.VISIBLE);
                        switch (order.getStatus()) {
                            case 2://待发货
                                statusView.setText("待发货");
                                remindSendButton.setVisibility(View.VISIBLE);
                                break;
                            case 3://待收货
                                statusView.setText("待收货");
                                buyerLookLogisticsButton.setVisibility(View.VISIBLE);
                                break;
                            case 4://已完成
                                statusView.setText("已完成");
                                deleteButton.setVisibility(View.VISIBLE);
                                break;
                            case 5://已取消
                                statusView.setText("已取消");
                                deleteButton.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }


            }
        } else {
            // No return record: the order status alone picks the buyer's actions.
            switch (order.getStatus()) {
                case 1://未支付
                    cancelOrderButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);

                    restTimeView.setVisibility(View.VISIBLE);//待支付才显示倒计时
                    // Example: ordered 12:00:00, now 12:10:30, 1170 s left, which is 19 min, shown
                    // as "剩余付款时间0小时19分". With a 30-minute window the hour part stays 0 while time
                    // remains.
                    long remainingTime = getRemainingPayTime(order);
                    if (remainingTime < 0) {
                        restTimeView.setText("剩余付款时间0时0分");
                    } else {
                        long minute = remainingTime / 60;
                        long hour = minute / 60;
                        minute = minute % 60;
                        restTimeView.setText("剩余付款时间" + hour + "小时" + minute + "分");
                    }

                    break;
                case 2://待发货
                    applyReturnButton.setVisibility(View.VISIBLE);
                    remindSendButton.setVisibility(View.VISIBLE);
                    break;
                case 3://待收货
                    applyReturnButton.setVisibility(View.VISIBLE);
                    buyerLookLogisticsButton.setVisibility(View.VISIBLE);
                    break;
                case 4://已完成
                    // isEvaluation 1 offers delete and 2 offers rating. Null or any other value
                    // shows no extra button.
                    if (order.getIsEvaluation() != null) {
                        if (order.getIsEvaluation() == 1) {
                            deleteButton.setVisibility(View.VISIBLE);
                        } else if (order.getIsEvaluation() == 2) {
                            judgeSellerButton.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                // A cancelled order can only be deleted.
                case 5://已取消
                    deleteButton.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

        }


    }

    /**
     * Must run before loadOrderDetail and setClickListeners, which use these views. It looks up
     * the shared views first, then each role's buttons.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.activity_my_order_info_iv_back);
        containerLayout = (LinearLayout) findViewById(R.id.activity_my_order_info_ll_containor);
        orderGoodsRecycler = (XRecyclerView) findViewById(R.id.activity_my_order_info_recyler);
        receiverNameView = (TextView) findViewById(R.id.activity_my_order_info_tv_reciever);
        receiverPhoneView = (TextView) findViewById(R.id.activity_my_order_info_tv_phone);
        addressView = (TextView) findViewById(R.id.activity_my_order_info_tv_address);
        orderNumberView = (TextView) findViewById(R.id.activity_my_order_info_tv_ordernumber);
        priceView = (TextView) findViewById(R.id.activity_my_order_info_tv_price);
        postageView = (TextView) findViewById(R.id.activity_my_order_info_tv_postage);
        orderTimeView = (TextView) findViewById(R.id.activity_my_order_info_tv_ordertime);
        receiveTimeView = (TextView) findViewById(R.id.activity_my_order_info_tv_ensuretime);
        statusView = (TextView) findViewById(R.id.activity_my_order_info_tv_status);
        restTimeView = (TextView) findViewById(R.id.activity_my_order_info_tv_rest_time);
        buyerNameView = (TextView) findViewById(R.id.activity_my_order_info_tv_buyername);
        sellerNameView = (TextView) findViewById(R.id.activity_my_order_info_tv_sellername);
        returnDetailButton = (TextView) findViewById(R.id.activity_my_order_info_tv_return_detail);
        initBuyerViews();
        initSellerViews();
    }

    private void initSellerViews() {
        sellerLayout = (RelativeLayout) findViewById(R.id.activity_my_order_rl_seller);
        contactBuyerButton = (TextView) findViewById(R.id.activity_my_order_info_tv_contact_buyer);
        sendGoodsButton = (TextView) findViewById(R.id.activity_my_order_info_seller_gosend);
        sellerLookLogisticsButton = (TextView) findViewById(R.id.activity_my_order_info_seller_look_logistics);
        sellerDeleteOrderButton = (TextView) findViewById(R.id.activity_my_order_info_seller_delete_order);
        sellerOperateReturnButton = (TextView) findViewById(R.id.activity_my_order_info_seller_operate_return);
        sellerReturnDetailButton = (TextView) findViewById(R.id.activity_my_order_info_seller_operate_rdetail);
    }

    private void initBuyerViews() {
        buyerLayout = (RelativeLayout) findViewById(R.id.activity_my_order_rl_buyer);
        cancelOrderButton = (TextView) findViewById(R.id.activity_my_order_info_buyer_tv_cancel_order);
        applyReturnButton = (TextView) findViewById(R.id.activity_my_order_info__buyer_tv_applyreturn);
        payButton = (TextView) findViewById(R.id.activity_my_order_info_buyer_tv_gotopay);
        contactSellerButton = (TextView) findViewById(R.id.activity_my_order_info_tv_contact_seller);
        remindSendButton = (TextView) findViewById(R.id.activity_my_order_info_tv_remind_send);
        buyerReturnDetailButton = (TextView) findViewById(R.id.activity_my_order_info_buyer_tv_return_detail);
        buyerLookLogisticsButton = (TextView) findViewById(R.id.activity_my_order_info_tv_look_logistics);
        judgeSellerButton = (TextView) findViewById(R.id.activity_my_order_info_tv_judge_seller);
        deleteButton = (TextView) findViewById(R.id.activity_my_order_info_tv_delete);
    }

    /**
     * Keeps the manager and receiver in fields so onDestroy can unregister the same receiver.
     * LocalBroadcastManager delivers only inside this app's process.
     */
    private void registerOrderChangeReceiver() {

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        orderChangeReceiver = new OrderChangeBrocastReciever();
        IntentFilter filter = new IntentFilter("ORDER_CHANGE");
        localBroadcastManager.registerReceiver(orderChangeReceiver, filter);
    }

    /**
     * Sent locally. It reaches this activity's own receiver, which reloads the order, and any
     * other local receiver of "ORDER_CHANGE".
     */
    private void sendOrderChangedBroadcast() {
        Intent intent = new Intent("ORDER_CHANGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The order of steps matters. The content view comes before lookups, initViews before the
     * goods list and the load (hideAllButtons needs the buttons), and initOrderGoodsList before
     * setClickListeners (it needs goodsAdapter). A missing "ORDERID" or "TYPE" extra becomes -1.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_myorder_info);
        Intent intent = getIntent();
        orderId = intent.getIntExtra("ORDERID", -1);
        orderType = intent.getIntExtra("TYPE", -1);
        registerOrderChangeReceiver();
        initViews();
        initOrderGoodsList();
        loadOrderDetail();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so broadcasts no longer reach this
        // activity once it is destroyed.
        localBroadcastManager.unregisterReceiver(orderChangeReceiver);
        super.onDestroy();
    }
}
