/*
 * Binds each row of an order list for a buyer (orderType 1) or a seller (orderType 2) and wires
 * the row's buttons to order actions. HelperBindData passes each item to bindOrderItem. That
 * method hides every status panel, then shows one panel and one status image chosen from the
 * order's return status and order status, and fills in countdowns from getPayCountdownSeconds or
 * getReturnCountdownSeconds. Each server action first gets the logged-in user through
 * AccountAppUtil.forceGetLoginUser and sends a UserHttpHelper request with that user's token. Most
 * success handlers then show a toast and send the local ORDER_CHANGE broadcast so receivers can
 * reload the list. The send-goods and rating dialogs keep the user's in-progress choices in
 * adapter fields, which each of those dialogs resets when it opens.
 */
package com.talviren.ixnetix.me.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.activitys.KuaidiniaoActivity;
import com.talviren.ixnetix.me.activitys.MeMyOrderInfoActivity;
import com.talviren.ixnetix.me.activitys.OperateReturnActivity;
import com.talviren.ixnetix.me.activitys.ReturnDetailActivity;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.CompanyDto;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.CompanyListResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every item must be an OrderDto, and each row uses layout_item_myorder. mContext comes from the
 * base adapter and is used for inflating, resources, broadcasts and starting activities.
 */
public class MyOrderAdapter extends HelperRecyclerViewAdapter {

    /**
     * Called after the checkbox of a completed or cancelled order changes that order's selected
     * flag, so the listener can react to the new selection.
     */
    private DeleteListener deleteListener;
    /**
     * 1 shows buyer panels and 2 shows seller panels, as the branches in bindOrderItem test. The
     * value is also passed as the TYPE extra when opening order details. Any other value leaves
     * every status panel hidden and shows no role header.
     */
    private int orderType;
    /**
     * Only controls whether the per-row delete checkbox is visible. Rows pick up a change the next
     * time they are bound.
     */
    private boolean deleteMode;//是否是删除模式
    /**
     * Id of the express company chosen in the send-goods dialog. -1 means none has been chosen
     * yet. showSendGoodsDialog resets it to -1 on open, and the ensure button refuses to send
     * while it is -1.
     */
    private int selectedCompanyId;
    /**
     * Express companies from the last successful fetch in the send-goods dialog. A company row's
     * click position is used as an index into this list, so it has to match what CompanyAdapter is
     * showing.
     */
    private List<CompanyDto> companyList;

    /**
     * Goods and service star ratings from the rating dialog, each 1 to 5. -1 means not yet rated
     * and blocks submission. Both values are shared by every rating dialog this adapter opens and
     * are reset to -1 each time one opens.
     */
    int goodsQualityScore = -1;
    int serviceQualityScore = -1;

    /**
     * deleteMode is only the starting state; setDeleteMode changes it later.
     */
    public MyOrderAdapter(Context context, int orderType, DeleteListener deleteListener, boolean deleteMode) {
        super(context, R.layout.layout_item_myorder);
        this.orderType = orderType;
        this.deleteListener = deleteListener;
        this.deleteMode = deleteMode;
    }

    /**
     * 获取等待支付的倒计时时间 - 单位：S
     */
    private long getPayCountdownSeconds(OrderDto orderDto) {
        // A new formatter is built on each call and parses in the device's default time zone.
        // addTime must match this pattern. A string that doesn't fit, or a null, makes parse
        // throw, and the catch below turns that into a return of 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String addTime = orderDto.getAddTime();
        try {
            long startTime = formatter.parse(addTime).getTime();
            long orderTime = 1800000;  //支付时限30分钟
            long curSystemTime = new Date(System.currentTimeMillis()).getTime();
            // The result is the time limit minus the time elapsed, in whole seconds, cut toward
            // zero by the division. For example, an order added 10 minutes ago gives (1,800,000 −
            // 600,000) / 1000 = 1200 s. Past the limit the value goes negative, and callers then
            // show 0时0分. If the limit was passed by less than a second, the division still yields
            // 0.
            return (orderTime - (new Long(curSystemTime) - new Long(startTime))) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught failure. Callers then format 0 as 0小时0分 instead of crashing.
        return 0;
    }

    /**
     * 获取退货流程中的倒计时时间 - 单位：S
     */
    private long getReturnCountdownSeconds(OrderDto orderDto, int returnLimitedDay) {
        // Same parsing rules as the pay countdown, but the start point is the order's return time.
        // returnLimitedDay is the allowed window in days; callers pass 2 or 3.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String returnTimeStr = orderDto.getReturnTime();
        try {
            long startTime = formatter.parse(returnTimeStr).getTime();
            // The product is computed in int and then widened to long. For 2 days that is
            // 172,800,000 ms; for 3 days it is 259,200,000 ms.
            long returnTime = 24 * 60 * 60 * 1000 * returnLimitedDay;  //退货处理时限（天数换算成毫秒）
            long curSystemTime = new Date(System.currentTimeMillis()).getTime();
            // Example: a 2-day window with the return requested 5 hours ago gives (172,800,000 −
            // 18,000,000) / 1000 = 154,800 s left. A negative result means the window has passed.
            return (returnTime - (new Long(curSystemTime) - new Long(startTime))) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Sends the ORDER_CHANGE action through LocalBroadcastManager, so only receivers registered
     * for it in this app process get it. Success handlers call this after the server changes an
     * order, so the list can reload.
     */
    private void notifyOrderChanged() {
        Intent intent = new Intent("ORDER_CHANGE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Called at the end of every bind. It builds a fresh MyOrderGoodsAdapter for the row's nested
     * list, so a recycled row never keeps another order's goods.
     */
    private void setupGoodsList(XRecyclerView xRecyclerView, OrderDto orderDto) {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        MyOrderGoodsAdapter myOrderGoodsAdapter = new MyOrderGoodsAdapter(mContext);
        // Pull-to-refresh and load-more are turned off because the nested list only shows the
        // detail lines that came with this order.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setAdapter(myOrderGoodsAdapter);
        myOrderGoodsAdapter.setListAll(orderDto.getOrderDetailDtos());
        // Tapping any goods line opens the detail screen for the whole order. The tapped line's
        // data and position are not used, only the captured order's id and the adapter's
        // orderType.
        myOrderGoodsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                Intent intent = new Intent(mContext, MeMyOrderInfoActivity.class);
                // ORDERID and TYPE are the extra keys read by MeMyOrderInfoActivity.
                intent.putExtra("ORDERID", orderDto.getOrderId());
                intent.putExtra("TYPE", orderType);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object itemData) {
        // The cast throws ClassCastException if an item in the list is not an OrderDto.
        OrderDto orderDto = (OrderDto) itemData;
        bindOrderItem(viewHolder, position, orderDto);
    }


    /**
     * 我的订单item
     */
    protected void bindOrderItem(HelperRecyclerViewHolder viewHolder, int position, final OrderDto o) {
        // Reads the order again from the adapter's data at this position. Every listener below
        // captures this final reference, so a later click acts on the order that was bound when
        // the listener was set.
        final OrderDto orderDto = (OrderDto) getData(position);

        //勾选
        final CheckBox cb = (CheckBox) viewHolder.getView(R.id.item_my_order_cb_delete);
        // Visibility is set in both branches, because a recycled row may still hold the other
        // state from its previous order.
        if (deleteMode) {//删除模式才显示勾选
            cb.setVisibility(View.VISIBLE);
        } else {
            cb.setVisibility(View.GONE);
        }
        // Restores the stored selection on every bind, since row views are reused. setChecked does
        // not fire the OnClickListener set further down, so binding never calls deleteListener.
        cb.setChecked(orderDto.getSelected());

        //共计数量
        viewHolder.setText(R.id.item_my_order_tv_sumcount, orderDto.getOrderPayDto().getCount() + "");
        //共计金额
        viewHolder.setText(R.id.item_my_order_tv_sumprice, orderDto.getOrderPayDto().getPayAmount().doubleValue() + "");
        //邮费
        if (orderDto.getOrderPayDto().getFreight() != null) {
            viewHolder.setText(R.id.item_my_order_tv_postage, orderDto.getOrderPayDto().getFreight().doubleValue() + "");
        } else {
            viewHolder.setText(R.id.item_my_order_tv_postage, "");
        }
        ImageView statusImageView = (ImageView) viewHolder.getView(R.id.item_my_order_iv_status);
        // Resets the status image to white_img before the branches below pick the real image. A
        // row that matches no branch then keeps the white image instead of a recycled status
        // image.
        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.white_img));

        // Boxed value; the switch statements below unbox it.
        final Integer orderStatus = orderDto.getStatus();
        // The buyer's and the seller's panels are first passed false, and the branches below pass
        // true for at most one of them.
        viewHolder.setVisible(R.id.item_my_order_ll_tuihuo, false);
        viewHolder.setVisible(R.id.item_my_order_ll_daifukuan, false);
        viewHolder.setVisible(R.id.item_my_order_ll_daifahuo, false);
        viewHolder.setVisible(R.id.item_my_order_ll_daishouhuo, false);
        viewHolder.setVisible(R.id.item_my_order_ll_yiwancheng, false);
        viewHolder.setVisible(R.id.item_my_order_ll_yiquxiao, false);
        viewHolder.setVisible(R.id.item_my_order_seller_ll_tuihuo_operate, false);
        viewHolder.setVisible(R.id.item_my_order_seller_ll_tuihuo_detail, false);
        viewHolder.setVisible(R.id.item_my_order_seller_ll_daifukuan, false);
        viewHolder.setVisible(R.id.item_my_order_ll__seller_daifahuo, false);
        viewHolder.setVisible(R.id.item_my_order_seller_ll_daishouhuo, false);
        viewHolder.setVisible(R.id.item_my_order_seller_ll_yiwancheng, false);
        viewHolder.setVisible(R.id.item_my_order_seller_ll_yiquxiao, false);
        // Shows only the status header that matches orderType. Neither header is set for any other
        // value.
        if (orderType == 1) {//买家
            viewHolder.setVisible(R.id.item_my_order_rl_buyer_orderstatus, true);
        } else if (orderType == 2) {//卖家
            viewHolder.setVisible(R.id.item_my_order_rl_seller_orderstatus, true);
        }

        // Completed orders hide the status image by default. The buyer branch with a return shows
        // it again with the return-success image.
        if (orderDto.getStatus() == 4) {//已完成
            statusImageView.setVisibility(View.GONE);
        } else {
            statusImageView.setVisibility(View.VISIBLE);
        }
        if (orderType == 1) {//买家
            // For a buyer, an order with a return that is also at status 4 is drawn as completed
            // with the tuihuochenggong image, whatever its return status is. Other buyer orders
            // with a return are handled by the return-status switch.
            if (orderDto.getReturnStatus() != null) {//有退货状态
                if (orderDto.getStatus() == 4) {//已完成
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tuihuochenggong));
                    viewHolder.setVisible(R.id.item_my_order_ll_yiwancheng, true);
                    // A null isEvaluation, or any value other than 1 or 2, leaves the judge and
                    // delete buttons as the recycled row last had them.
                    if (orderDto.getIsEvaluation() != null) {
                        if (orderDto.getIsEvaluation() == 2) {//2-未评价
                            viewHolder.setVisible(R.id.item_my_order_tv_judge, true);
                            viewHolder.setVisible(R.id.item_my_order_tv_delete, false);
                        } else if (orderDto.getIsEvaluation() == 1) {//1-已评价
                            viewHolder.setVisible(R.id.item_my_order_tv_delete, true);
                            viewHolder.setVisible(R.id.item_my_order_tv_judge, false);
                        }
                    }
                } else {
                    // Return statuses 1, 2 and 3 are handled. Any other value leaves every panel
                    // hidden and the image as white_img.
                    switch (orderDto.getReturnStatus()) {
                        case 1://退货中
                            statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_tuihuozhong));
                            viewHolder.setVisible(R.id.item_my_order_ll_tuihuo, true);

                            //待发货时处理时限为2天，否则为3天
                            if (orderDto.getStatus() == 2) {
                                long returnCountdown = getReturnCountdownSeconds(orderDto, 2);
                                // Example: 154,800 s → 2580 min → 43 h and 2580 % 60 = 0 min,
                                // shown as 43小时0分. A negative countdown shows the fixed text 0时0分.
                                if (returnCountdown >= 0) {
                                    long extraMinutes = returnCountdown / 60;//剩余的分钟数
                                    long extraHour = extraMinutes / 60;//剩余的小时
                                    long fractionMinutes = extraMinutes % 60;//剩余的零头分钟
                                    viewHolder.setText(R.id.item_my_order_tv_buyer_return_resttime, extraHour + "小时" + fractionMinutes + "分");
                                } else {
                                    viewHolder.setText(R.id.item_my_order_tv_buyer_return_resttime, "0时0分");
                                }
                            } else {
                                long returnCountdown = getReturnCountdownSeconds(orderDto, 3);
                                if (returnCountdown >= 0) {
                                    long extraMinutes = returnCountdown / 60;//剩余的分钟数
                                    long extraHour = extraMinutes / 60;//剩余的小时
                                    long fractionMinutes = extraMinutes % 60;//剩余的零头分钟
                                    viewHolder.setText(R.id.item_my_order_tv_buyer_return_resttime, extraHour + "小时" + fractionMinutes + "分");
                                } else {
                                    viewHolder.setText(R.id.item_my_order_tv_buyer_return_resttime, "0时0分");
                                }
                            }
                            break;
                        // A completed return shows the completed panel with the delete button,
                        // never the judge button, whatever the order's evaluation state.
                        case 2://退货成功
                            statusImageView.setVisibility(View.VISIBLE);
                            statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_tuihuochenggong));
                            viewHolder.setVisible(R.id.item_my_order_ll_yiwancheng, true);
                            viewHolder.setVisible(R.id.item_my_order_tv_delete, true);
                            viewHolder.setVisible(R.id.item_my_order_tv_judge, false);
                            break;
                        // Return status 3 draws the row exactly as if there were no return,
                        // switching on the order status alone.
                        case 3:
                            switch (orderStatus) {
                                case 1://待付款
                                    statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daifukuan));
                                    viewHolder.setVisible(R.id.item_my_order_ll_daifukuan, true);
                                    // Pending payment uses the 30-minute pay countdown. A negative
                                    // value shows 0时0分, and 1200 s shows 0小时20分.
                                    long returnCountdown = getPayCountdownSeconds(orderDto);
                                    if (returnCountdown < 0) {
                                        viewHolder.setText(R.id.item_my_order_tv_rest_pay_time, "0时0分");
                                    } else {
                                        long extraMinutes = returnCountdown / 60;//剩余的分钟数
                                        long extraHour = extraMinutes / 60;//剩余的小时
                                        long fractionMinutes = extraMinutes % 60;//剩余的零头分钟
                                        viewHolder.setText(R.id.item_my_order_tv_rest_pay_time, extraHour + "小时" + fractionMinutes + "分");
                                    }
                                    break;
                                case 2://待发货
                                    statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daifahuo));
                                    viewHolder.setVisible(R.id.item_my_order_ll_daifahuo, true);
                                    break;
                                case 3://待收货
                                    statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daishouhuo));
                                    viewHolder.setVisible(R.id.item_my_order_ll_daishouhuo, true);
                                    break;
                                // Completed orders here show no status image, and the isEvaluation
                                // check below picks between the judge and delete buttons.
                                case 4://已完成
                                    statusImageView.setVisibility(View.GONE);
                                    viewHolder.setVisible(R.id.item_my_order_ll_yiwancheng, true);

                                    if (orderDto.getIsEvaluation() != null) {
                                        if (orderDto.getIsEvaluation() == 2) {//2-未评价
                                            viewHolder.setVisible(R.id.item_my_order_tv_judge, true);
                                            viewHolder.setVisible(R.id.item_my_order_tv_delete, false);
                                        } else if (orderDto.getIsEvaluation() == 1) {//1-已评价
                                            viewHolder.setVisible(R.id.item_my_order_tv_delete, true);
                                            viewHolder.setVisible(R.id.item_my_order_tv_judge, false);
                                        }
                                    }
                                    break;
                                case 5://已取消
                                    statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_yiquxiao));
                                    viewHolder.setVisible(R.id.item_my_order_ll_yiquxiao, true);
                                    break;
                            }
                            break;
                    }
                }
            } else {//无退货状态
                // Buyer orders with no return switch only on the order status. Status 1 gets a pay
                // countdown, 4 gets the evaluation-dependent buttons, and a status outside 1 to 5
                // shows no panel.
                switch (orderStatus) {
                    case 1://待付款
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daifukuan));
                        viewHolder.setVisible(R.id.item_my_order_ll_daifukuan, true);
                        long returnCountdown = getPayCountdownSeconds(orderDto);
                        if (returnCountdown < 0) {
                            viewHolder.setText(R.id.item_my_order_tv_rest_pay_time, "0时0分");
                        } else {
                            long extraMinutes = returnCountdown / 60;//剩余的分钟数
                            long extraHour = extraMinutes / 60;//剩余的小时
                            long fractionMinutes = extraMinutes % 60;//剩余的零头分钟
                            viewHolder.setText(R.id.item_my_order_tv_rest_pay_time, extraHour + "小时" + fractionMinutes + "分");
                        }
                        break;
                    case 2://待发货
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daifahuo));
                        viewHolder.setVisible(R.id.item_my_order_ll_daifahuo, true);
                        break;
                    case 3://待收货
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daishouhuo));
                        viewHolder.setVisible(R.id.item_my_order_ll_daishouhuo, true);
                        break;
                    case 4://已完成
                        statusImageView.setVisibility(View.GONE);
                        viewHolder.setVisible(R.id.item_my_order_ll_yiwancheng, true);

                        if (orderDto.getIsEvaluation() != null) {
                            if (orderDto.getIsEvaluation() == 2) {//2-未评价
                                viewHolder.setVisible(R.id.item_my_order_tv_judge, true);
                                viewHolder.setVisible(R.id.item_my_order_tv_delete, false);
                            } else if (orderDto.getIsEvaluation() == 1) {//1-已评价
                                viewHolder.setVisible(R.id.item_my_order_tv_delete, true);
                                viewHolder.setVisible(R.id.item_my_order_tv_judge, false);
                            }
                        }
                        break;
                    case 5://已取消
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_yiquxiao));
                        viewHolder.setVisible(R.id.item_my_order_ll_yiquxiao, true);
                        break;
                }
            }
        } else if (orderType == 2) {//卖家
            // Seller orders with a return have no completed-status override. Each return status 1
            // to 4 selects its own seller panel.
            if (orderDto.getReturnStatus() != null) {//有退货状态
                switch (orderDto.getReturnStatus()) {
                    case 1://退货中
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_tuihuozhong));
                        // sellerReturnStatus is compared as a string. "2" or "3" shows the
                        // read-only return detail panel. Any other value shows the operate panel
                        // with a countdown to the handling deadline.
                        if (orderDto.getSellerReturnStatus().equals("2") || orderDto.getSellerReturnStatus().equals("3")) {
                            viewHolder.setVisible(R.id.item_my_order_seller_ll_tuihuo_detail, true);
                        } else {
                            viewHolder.setVisible(R.id.item_my_order_seller_ll_tuihuo_operate, true);
                            //待发货时处理时限为2天，否则为3天
                            if (orderDto.getStatus() == 2) {
                                long returnCountdown = getReturnCountdownSeconds(orderDto, 2);
                                if (returnCountdown >= 0) {
                                    long extraMinutes = returnCountdown / 60;//剩余的分钟数
                                    long extraHour = extraMinutes / 60;//剩余的小时
                                    long fractionMinutes = extraMinutes % 60;//剩余的零头分钟
                                    viewHolder.setText(R.id.item_my_order_tv_rest_seller_operatereturn_time, extraHour + "小时" + fractionMinutes + "分");
                                } else {
                                    viewHolder.setText(R.id.item_my_order_tv_rest_seller_operatereturn_time, "0时0分");
                                }
                            } else {
                                long returnCountdown = getReturnCountdownSeconds(orderDto, 3);
                                if (returnCountdown >= 0) {
                                    long extraMinutes = returnCountdown / 60;//剩余的分钟数
                                    long extraHour = extraMinutes / 60;//剩余的小时
                                    long fractionMinutes = extraMinutes % 60;//剩余的零头分钟
                                    viewHolder.setText(R.id.item_my_order_tv_rest_seller_operatereturn_time, extraHour + "小时" + fractionMinutes + "分");
                                } else {
                                    viewHolder.setText(R.id.item_my_order_tv_rest_seller_operatereturn_time, "0时0分");
                                }
                            }
                        }
                        break;
                    // A completed return makes the image visible again, since a previous bind may
                    // have hidden it, and shows the seller's completed panel.
                    case 2://退货成功
                        statusImageView.setVisibility(View.VISIBLE);
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_tuihuochenggong));
                        viewHolder.setVisible(R.id.item_my_order_seller_ll_yiwancheng, true);
                        break;
                    case 3:
                        // For sellers, return status 3 falls back to the plain order-status
                        // panels. Unlike the no-return seller branch, pending payment here sets no
                        // countdown text.
                        switch (orderStatus) {
                            case 1://待付款
                                statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daifukuan));
                                viewHolder.setVisible(R.id.item_my_order_seller_ll_daifukuan, true);
                                break;
                            case 2://待发货
                                statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daifahuo));
                                viewHolder.setVisible(R.id.item_my_order_ll__seller_daifahuo, true);
                                break;
                            case 3://待收货
                                statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daishouhuo));
                                viewHolder.setVisible(R.id.item_my_order_seller_ll_daishouhuo, true);
                                break;
                            case 4://已完成
                                statusImageView.setVisibility(View.GONE);
                                viewHolder.setVisible(R.id.item_my_order_seller_ll_yiwancheng, true);
                                break;
                            case 5://已取消
                                statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_yiquxiao));
                                viewHolder.setVisible(R.id.item_my_order_seller_ll_yiquxiao, true);
                                break;
                        }
                        break;
                    // Return status 4 is handled only for sellers: it shows the completed panel
                    // with the tuihuochenggong image.
                    case 4:
                        statusImageView.setVisibility(View.VISIBLE);
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tuihuochenggong));
                        viewHolder.setVisible(R.id.item_my_order_seller_ll_yiwancheng, true);
                        break;
                }
            } else {//无退货状态
                // Seller orders with no return. Pending payment fills the seller's pay-time text
                // with the same 30-minute countdown the buyer sees.
                switch (orderStatus) {
                    case 1://待付款
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daifukuan));
                        viewHolder.setVisible(R.id.item_my_order_seller_ll_daifukuan, true);
                        long returnCountdown = getPayCountdownSeconds(orderDto);
                        if (returnCountdown < 0) {
                            viewHolder.setText(R.id.item_my_order_seller_tv_restpaytime, "0时0分");
                        } else {
                            long extraMinutes = returnCountdown / 60;//剩余的分钟数
                            long extraHour = extraMinutes / 60;//剩余的小时
                            long fractionMinutes = extraMinutes % 60;//剩余的零头分钟
                            viewHolder.setText(R.id.item_my_order_seller_tv_restpaytime, extraHour + "小时" + fractionMinutes + "分");
                        }
                        break;
                    case 2://待发货
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daifahuo));
                        viewHolder.setVisible(R.id.item_my_order_ll__seller_daifahuo, true);
                        break;
                    case 3://待收货
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_daishouhuo));
                        viewHolder.setVisible(R.id.item_my_order_seller_ll_daishouhuo, true);
                        break;
                    case 4://已完成
                        statusImageView.setVisibility(View.GONE);
                        viewHolder.setVisible(R.id.item_my_order_seller_ll_yiwancheng, true);
                        break;
                    case 5://已取消
                        statusImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.status_yiquxiao));
                        viewHolder.setVisible(R.id.item_my_order_seller_ll_yiquxiao, true);
                        break;
                }
            }
        }

        // Listeners are set again on every bind, replacing the previous ones, so each click acts
        // on the order now bound to this row.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only completed (4) or cancelled (5) orders can be marked for deletion. The
                // order's selected flag follows the checkbox, and deleteListener is told after the
                // flag changes.
                if (orderDto.getStatus() == 4 || orderDto.getStatus() == 5) {//订单完成或者已取消
                    //设置每个item点击的勾选状态和checkbox一致
                    orderDto.setSelected(cb.isChecked());
                    deleteListener.onDelete();
                } else {
                    ToastUtil.show(mContext.getApplicationContext(), "订单未完成，不可删除");
                    // Undoes the tick the user just made. The order's selected flag is left
                    // unchanged.
                    cb.setChecked(false);
                }
            }
        });

        /**
         * 买家状态
         */

        //查看物流
        viewHolder.setOnClickListener(R.id.item_my_order_tv_buyer_chaknawuliu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TYPE 2 opens the tracking view and passes the whole order as DATA. The seller's
                // tracking button further down does the same.
                Intent intent = new Intent(mContext, KuaidiniaoActivity.class);
                intent.putExtra("TYPE", 2);//查看物流
                intent.putExtra("DATA", orderDto);
                mContext.startActivity(intent);
            }
        });

        //去支付
        viewHolder.setOnClickListener(R.id.item_my_order_tv_go_pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MeAppUtil.orderPay receives the order under ORDER_INFO, with ORDER_TYPE set to
                // the string "11".
                Map<String, Object> map = new HashMap<>();
                map.put("ORDER_TYPE", "11");
                map.put("ORDER_INFO", orderDto);
                MeAppUtil.orderPay(mContext, map);
            }
        });

        //提醒发货
        viewHolder.setOnClickListener(R.id.item_my_order_tv_remind_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login-gated request pattern used throughout this adapter: onAppResult casts the
                // result to UserDto and hands it to onUserLoaded, a plain helper method. A null
                // user sends nothing.
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    public void onUserLoaded(UserDto userDto) {
                        if (userDto != null) {
                            UserHttpHelper.getInstance(mContext).remindOrder(userDto.getToken(), orderDto.getOrderId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                    super.onResultSuccess(rawResponse, data);
                                    // Shows the server's report text. No ORDER_CHANGE broadcast is
                                    // sent for a reminder.
                                    ToastUtil.show(mContext.getApplicationContext(), data.getReport());
                                }
                            });
                        }
                    }

                    @Override
                    public void onAppResult(Object o) {
                        onUserLoaded((UserDto) o);
                    }
                });
            }
        });

        //确认收货
        viewHolder.setOnClickListener(R.id.item_my_order_tv_ensure_recieve, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    public void onUserLoaded(UserDto userDto) {
                        if (userDto != null) {
                            // Sends the receipt confirmation for this order. On success it shows
                            // the report text and broadcasts ORDER_CHANGE so the list reloads with
                            // the new status.
                            UserHttpHelper.getInstance(mContext).getOrderGoods(userDto.getToken(), orderDto.getOrderId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                    super.onResultSuccess(rawResponse, data);
                                    ToastUtil.show(mContext.getApplicationContext(), data.getReport());
                                    //改变订单状态
                                    notifyOrderChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAppResult(Object o) {
                        onUserLoaded((UserDto) o);
                    }
                });
            }
        });

        //评价
        viewHolder.setOnClickListener(R.id.item_my_order_tv_judge, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rating dialog, which submits both star scores for this order id.
                showJudgeSellerDialog(orderDto.getOrderId());
            }
        });

        //删除
        viewHolder.setOnClickListener(R.id.item_my_order_tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteOrders takes an array of ids, so each single-row delete wraps its one id
                // in a one-element array. The same pattern is used by the cancelled-order and
                // seller delete buttons.
                Integer[] orderIds = new Integer[1];
                orderIds[0] = orderDto.getOrderId();
                confirmDeleteOrder(orderIds);
            }
        });

        //已取消订单删除
        viewHolder.setOnClickListener(R.id.item_my_order_tv_yiquxiao_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer[] orderIds = new Integer[1];
                orderIds[0] = orderDto.getOrderId();
                confirmDeleteOrder(orderIds);
            }
        });

        //退货详情
        viewHolder.setOnClickListener(R.id.item_my_order_tv_tuihuoxiangqing, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return detail screen gets the whole order as DATA.
                Intent intent = new Intent(mContext, ReturnDetailActivity.class);
                intent.putExtra("DATA", orderDto);
                mContext.startActivity(intent);
            }
        });

        /**
         * 卖家状态
         */

        //卖家 - 发货
        viewHolder.setOnClickListener(R.id.item_my_order_seller_tv_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shipping is two-step: the chooser is shown first, and only its fill-in option
                // opens the send-goods dialog for this order.
                showShippingChooser(orderDto.getOrderId());
            }
        });

        //卖家 - 删除
        viewHolder.setOnClickListener(R.id.item_my_order_seller_tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer[] orderIds = new Integer[1];
                orderIds[0] = orderDto.getOrderId();
                confirmDeleteOrder(orderIds);
            }
        });
        //卖家 - 查看物流
        viewHolder.setOnClickListener(R.id.item_my_order_seller_tv_chakanwuliu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, KuaidiniaoActivity.class);
                intent.putExtra("TYPE", 2);//查看物流
                intent.putExtra("DATA", orderDto);
                mContext.startActivity(intent);
            }
        });

        //卖家 - 退货操作
        viewHolder.setOnClickListener(R.id.item_my_order_seller_ll_tuihuo_operate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OperateReturnActivity.class);
                intent.putExtra("DATA", orderDto);
                mContext.startActivity(intent);
            }
        });

        //卖家 - 退货详情
        viewHolder.setOnClickListener(R.id.item_my_order_seller_ll_tuihuo_detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReturnDetailActivity.class);
                intent.putExtra("DATA", orderDto);
                mContext.startActivity(intent);
            }
        });

        //卖家 - 已取消删除
        viewHolder.setOnClickListener(R.id.item_my_order_seller_tv_yiquxiao_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer[] orderIds = new Integer[1];
                orderIds[0] = orderDto.getOrderId();
                confirmDeleteOrder(orderIds);
            }
        });

        // The nested goods list is set up last, after all panels and listeners, through
        // setupGoodsList.
        XRecyclerView xRecyclerView = (XRecyclerView) viewHolder.getView(R.id.item_my_order_recyler);
        setupGoodsList(xRecyclerView, orderDto);
    }

    /**
     * 删除订单确认对话框
     */
    private void confirmDeleteOrder(final Integer[] orderIds) {
        // Asks before deleting. Confirming gets the logged-in user and sends deleteOrders with the
        // given ids. On success it shows a toast, broadcasts ORDER_CHANGE and dismisses the
        // dialog. On failure only the base callback's handling runs.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("确认删除此订单？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                            public void onUserLoaded(UserDto userDto) {
                                if (userDto != null) {
                                    UserHttpHelper.getInstance(mContext).deleteOrders(userDto.getToken(), orderIds, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                            super.onResultSuccess(rawResponse, data);
                                            ToastUtil.show(mContext.getApplicationContext(), "删除成功");
                                            //刷新列表
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ORDER_CHANGE"));
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAppResult(Object o) {
                                onUserLoaded((UserDto) o);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Back or an outside tap closes the dialog without deleting, the same as pressing 取消.
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * 卖家发货对话框
     */
    private void showSendGoodsDialog(final Integer orderId) {
        // Reset to the none-chosen sentinel so an earlier dialog's company is never reused for
        // this order.
        selectedCompanyId = -1;
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // applied.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_sendgoods, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(contentView)
                .create();
        dialog.setCancelable(true);
        dialog.show();
        LinearLayout companyLl = (LinearLayout) contentView.findViewById(R.id.layout_dialog_sendgoods_ll_company);
        final TextView companyNameTv = (TextView) contentView.findViewById(R.id.layout_dialog_sendgoods_tv_companyname);
        final EditText orderNumberEt = (EditText) contentView.findViewById(R.id.layout_dialog_sendgoods_et_number);//订单号
        TextView ensureTv = (TextView) contentView.findViewById(R.id.layout_dialog_sendgoods_tv_ensure);
        final XRecyclerView companyRecyclerView = (XRecyclerView) contentView.findViewById(R.id.layout_dialog_sendgoods_recyler);
        companyRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        final CompanyAdapter companyAdapter = new CompanyAdapter(mContext);
        companyRecyclerView.setAdapter(companyAdapter);
        // Loads the express companies asynchronously, so the company list stays empty until the
        // response arrives. Tapping a company before then has nothing to select.
        AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
            public void onUserLoaded(UserDto userDto) {
                if (userDto != null) {
                    UserHttpHelper.getInstance(mContext).getExpressCompanies(userDto.getToken(), new BaseHttpCallBack<CompanyListResponse>(CompanyListResponse.class, mContext) {
                        @Override
                        public void onResultSuccess(Object rawResponse, CompanyListResponse data) {
                            super.onResultSuccess(rawResponse, data);
                            // Stored in the field even when the response holds null or an empty
                            // list. The adapter is filled only for a non-empty list, so it keeps
                            // showing whatever it had before.
                            companyList = (List<CompanyDto>) data.getData();
                            if (companyList != null && companyList.size() > 0) {
                                companyAdapter.setListAll(companyList);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAppResult(Object o) {
                onUserLoaded((UserDto) o);
            }
        });
        //选择物流公司
        companyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyRecyclerView.setVisibility(View.VISIBLE);
            }
        });
        companyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // The position indexes companyList, so this relies on the adapter showing exactly
                // that list in the same order. INVISIBLE hides the list but keeps its space in the
                // layout.
                companyNameTv.setText(companyList.get(position).getName());
                selectedCompanyId = companyList.get(position).getCompanyId();
                companyRecyclerView.setVisibility(View.INVISIBLE);
            }
        });
        //确定发货
        ensureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The company is checked first, then the tracking number. Each failure shows a
                // toast and leaves the dialog open.
                if (selectedCompanyId == -1) {
                    ToastUtil.show(mContext.getApplicationContext(), "请选择物流公司");
                    return;
                } else {
                    // Trimmed before the check, so a number made only of spaces is rejected as
                    // empty.
                    String orderNumer = orderNumberEt.getText().toString().trim();
                    if (TextUtils.isEmpty(orderNumer)) {
                        ToastUtil.show(mContext.getApplicationContext(), "请输入订单号");
                        return;
                    } else {
                        AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                            public void onUserLoaded(UserDto userDto) {
                                if (userDto != null) {
                                    // selectedCompanyId is read from the field when the login
                                    // callback runs, so it reflects the latest choice made in this
                                    // dialog.
                                    UserHttpHelper.getInstance(mContext).sendGoods(userDto.getToken(), orderId, selectedCompanyId, orderNumer, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                            super.onResultSuccess(rawResponse, data);
                                            ToastUtil.show(mContext.getApplicationContext(), "发货成功");
                                            dialog.dismiss();
                                            //刷新订单
                                            notifyOrderChanged();
                                        }

                                        // Failure only runs the base handling. The dialog stays
                                        // open, so the user can correct the input and tap ensure
                                        // again.
                                        @Override
                                        public void onResultFail(Object rawResponse, GeneralResponse data) {
                                            super.onResultFail(rawResponse, data);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAppResult(Object o) {
                                onUserLoaded((UserDto) o);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 对卖家的评分弹出窗
     */
    private void showJudgeSellerDialog(final Integer orderId) {
        // Both scores start at -1 so that submission is refused until a star has been tapped in
        // each row.
        goodsQualityScore = -1;
        serviceQualityScore = -1;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_judge_seller, null);
        final ImageView goodsQuality1 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_goodsquality_star1);//商品质量一星
        final ImageView goodsQuality2 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_goodsquality_star2);//商品质量二星
        final ImageView goodsQuality3 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_goodsquality_star3);//商品质量三星
        final ImageView goodsQuality4 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_goodsquality_star4);//商品质量四星
        final ImageView goodsQuality5 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_goodsquality_star5);//商品质量五星
        final ImageView serviceQuality1 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_servequality_star1);//服务质量一星
        final ImageView serviceQuality2 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_servequality_star2);//服务质量二星
        final ImageView serviceQuality3 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_servequality_star3);//服务质量三星
        final ImageView serviceQuality4 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_servequality_star4);//服务质量四星
        final ImageView serviceQuality5 = (ImageView) contentView.findViewById(R.id.layout_judgeseller_iv_servequality_star5);//服务质量五星
        TextView ensureTv = (TextView) contentView.findViewById(R.id.layout_judgeseller_tv_ensure);//确定
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(contentView)
                .create();
        dialog.setCancelable(true);
        dialog.show();

        //点击商品质量一星
        goodsQuality1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsQualityScore = 1;
                goodsQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                goodsQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                goodsQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                goodsQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
            }
        });

        //点击商品质量二星
        goodsQuality2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsQualityScore = 2;
                goodsQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                goodsQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                goodsQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        //点击商品质量三星
        goodsQuality3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsQualityScore = 3;
                goodsQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                goodsQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));

            }
        });
        //点击商品质量四星
        goodsQuality4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsQualityScore = 4;
                goodsQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        //点击商品质量五星
        goodsQuality5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsQualityScore = 5;
                goodsQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                goodsQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
            }
        });
        //点击服务质量一星
        serviceQuality1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceQualityScore = 1;
                serviceQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                serviceQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                serviceQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                serviceQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));

            }
        });
        //点击服务质量二星
        serviceQuality2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceQualityScore = 2;
                serviceQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                serviceQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                serviceQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        //点击服务质量三星
        serviceQuality3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceQualityScore = 3;
                serviceQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
                serviceQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));

            }
        });
        //点击服务质量四星
        serviceQuality4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceQualityScore = 4;
                serviceQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.unselected_star));
            }
        });
        //点击服务质量五星
        serviceQuality5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceQualityScore = 5;
                serviceQuality1.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality2.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality3.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality4.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
                serviceQuality5.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.selected_star));
            }
        });
        //确定按钮
        ensureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goods rating is checked before the service rating, so a dialog with neither
                // rated only asks about goods quality first.
                if (goodsQualityScore == -1) {
                    ToastUtil.show(mContext.getApplicationContext(), "请对商品质量做出评价");
                    return;
                } else if (serviceQualityScore == -1) {
                    ToastUtil.show(mContext.getApplicationContext(), "请对服务质量做出评价");
                    return;
                } else {
                    AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                        public void onUserLoaded(UserDto userDto) {
                            if (userDto != null) {
                                // Both scores are read from the fields when the login callback
                                // runs and sent with the order id. Success shows a toast, closes
                                // the dialog and broadcasts ORDER_CHANGE.
                                UserHttpHelper.getInstance(mContext).evaluateOrder(userDto.getToken(), orderId,
                                        goodsQualityScore, serviceQualityScore, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                                super.onResultSuccess(rawResponse, data);
                                                ToastUtil.show(mContext.getApplicationContext(), "评价成功");
                                                dialog.dismiss();
                                                //刷新列表
                                                notifyOrderChanged();
                                            }

                                            // The dialog also closes on failure, so a retry means
                                            // tapping the judge button again, which resets both
                                            // scores.
                                            @Override
                                            public void onResultFail(Object rawResponse, GeneralResponse data) {
                                                super.onResultFail(rawResponse, data);
                                                dialog.dismiss();
                                            }
                                        });

                            }
                        }

                        @Override
                        public void onAppResult(Object o) {
                            onUserLoaded((UserDto) o);
                        }
                    });

                }
            }
        });
    }

    /**
     * 发货方式选择对话框
     */
    private void showShippingChooser(final Integer orderId) {
        // Offers two shipping paths: booking a pickup in KuaidiniaoActivity, or entering a
        // tracking number in the send-goods dialog.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_choose_howtosend, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(contentView)
                .create();
        dialog.setCancelable(true);
        dialog.show();
        TextView yuyueTv = (TextView) contentView.findViewById(R.id.dialog_howtosend_yuyue);
        TextView tianxieTv = (TextView) contentView.findViewById(R.id.dialog_howtosend_tianxie);

        //预约上门
        yuyueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option closes the chooser before opening its next screen, so the two
                // dialogs are never stacked.
                dialog.dismiss();
                Intent intent = new Intent(mContext, KuaidiniaoActivity.class);
                // TYPE 1 opens the pickup-booking mode. Unlike the TYPE 2 tracking views, no DATA
                // extra and no order id are passed.
                intent.putExtra("TYPE", 1);
                mContext.startActivity(intent);
            }
        });

        //填写订单号
        tianxieTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reuses this order id in the tracking-number dialog, which resets
                // selectedCompanyId when it opens.
                showSendGoodsDialog(orderId);
            }
        });
    }


    /**
     * Only stores the flag; it does not rebind. Checkbox visibility changes when rows are next
     * bound, for example after the caller notifies the adapter.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }
}
