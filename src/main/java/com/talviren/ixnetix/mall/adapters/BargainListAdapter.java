/*
 * List adapter for bargain offers on the layout_item_bargain row. Each row shows the bidder's
 * nickname, avatar and price, then styles the price label, currency icon, time line and status
 * badge by the status code 1 to 4. The handleable flag, fixed at construction, picks a read-only
 * view or a handling view where tapping a row opens a chat dialog and a status-1 offer gets agree
 * and refuse buttons. Those buttons get the logged-in user, send status 2 or 3 through
 * UserHttpHelper, and on success broadcast BARGAIN_CHANGE.
 */
package com.talviren.ixnetix.mall.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.BargainDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 1、议价列表适配器
 */

public class BargainListAdapter extends HelperRecyclerViewAdapter {
    private boolean handleable;
    private int goodsType, bargainSource;
    public BargainListAdapter(Context context, boolean handleable, int goodsType, int bargainSource) {//handleable 是否处理议价（可同意，拒绝）
        super(context, R.layout.layout_item_bargain);
        this.handleable=handleable;
        this.goodsType=goodsType;
        this.bargainSource=bargainSource;
    }


    /**
     * 显示跟议价人聊天弹出框
     */
    private void showChatDialog(final BargainDto bargain) {
        // Inflates the layout without a parent, builds a cancelable AlertDialog and shows it
        // before filling its views. The reason text is set only when the offer has one, otherwise
        // the layout's text stays; tapping chat opens a conversation with the bidder through
        // MessageAppUtil using their id, nickname and avatar, then dismisses the dialog.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_bargain_chat_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        dialog.setCancelable(true);
        dialog.show();
        TextView tvChat = (TextView) dialogView.findViewById(R.id.dialog_bargain_chat_tv_chat);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.dialog_bargain_chat_tv_reason);
        if (bargain.getReason() != null) {
            tvCancel.setText(bargain.getReason());
        }
        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageAppUtil.startUserChat(mContext,bargain.getUserId(), bargain.getNickName(), bargain.getHeadImgUrl() );
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperRecyclerViewHolder, int i, Object o) {
        // The base class hands each row over as Object; the cast assumes the list holds BargainDto
        // items.
        bindItem(helperRecyclerViewHolder, i, (BargainDto) o);
    }

    protected void bindItem(HelperRecyclerViewHolder holder, int pos, BargainDto item) {
        // Reads the row again by position instead of using item.
        final BargainDto bargain = (BargainDto) getData(pos);
        CircleImageView ivHeader = (CircleImageView) holder.getView(R.id.item_bargain_user_headerimg);
        TextView tvPriceTyppe = (TextView) holder.getView(R.id.item_bargain_tv_price_type);
        TextView tvPrice = (TextView) holder.getView(R.id.item_bargain_tv_price);
        ImageView ivRmb = (ImageView) holder.getView(R.id.item_bargain_iv_rmb);
        TextView tvTime = (TextView) holder.getView(R.id.item_bargain_tv_time);
        TextView tvStatus = (TextView) holder.getView(R.id.item_bargain_tv_bargain_status);

        // Holds the agree and refuse buttons, shown only in handling mode for status 1.
        LinearLayout handleCantainor = (LinearLayout) holder.getView(R.id.item_bargain_ll_handle);
        TextView tvRefuse = (TextView) holder.getView(R.id.item_bargain_tv_refuse);
        TextView tvAgree = (TextView) holder.getView(R.id.item_bargain_tv_agree);

        holder.setText(R.id.item_bargain_tv_username, bargain.getNickName());
        // A null avatar URL skips the Glide request, so the view keeps whatever image it had.
        if (bargain.getHeadImgUrl() != null) {
            Glide.with(mContext).load(bargain.getHeadImgUrl()).into(ivHeader);
        }
        // Concatenating with an empty string turns whatever getPrice returns into text; the status
        // cases below restyle it.
        tvPrice.setText("" + bargain.getPrice());
        if (!handleable) {
            // Read-only mode: 1 waiting with time left, 2 agreed with its deal time, 3 refused, 4
            // cancelled; any other code leaves the views as they were, and badge and button-row
            // visibility are not set in this branch.
            switch (bargain.getStatus()) {
                // Status 1: label, price and time in #E51C23, and a white badge on
                // bac_circlecorner_allyellow reading 待确定 (to be confirmed).
                case 1:
                    tvPriceTyppe.setText("已议价");
                    tvPriceTyppe.setTextColor(Color.parseColor("#E51C23"));
                    ivRmb.setImageResource(R.mipmap.rmb_goods_info_big);
                    tvPrice.setText("" + bargain.getPrice());
                    tvPrice.setTextColor(Color.parseColor("#E51C23"));
                    // 剩余时间 (time left) is prefixed to getLeftTime as returned, with no formatting
                    // here.
                    tvTime.setText("剩余时间" + bargain.getLeftTime());
                    tvTime.setTextColor(Color.parseColor("#E51C23"));

                    tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bac_circlecorner_allyellow));
                    tvStatus.setTextColor(Color.parseColor("#ffffff"));
                    tvStatus.setText("待确定");
                    break;
                // Status 2: the label becomes 成交价 (deal price) and the time line shows
                // getUpdateTime as the deal time; the price text stays as set above.
                case 2:
                    tvPriceTyppe.setText("成交价");
                    tvPriceTyppe.setTextColor(Color.parseColor("#E51C23"));
                    tvPrice.setTextColor(Color.parseColor("#E51C23"));
                    ivRmb.setImageResource(R.mipmap.rmb_goods_info_big);
                    tvTime.setText("成交时间" + bargain.getUpdateTime());
                    tvTime.setTextColor(Color.parseColor("#E51C23"));

                    tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bac_circlecorner_all_green));
                    tvStatus.setTextColor(Color.parseColor("#ffffff"));
                    tvStatus.setText("已同意");

                    break;
                // Status 3: black label, price, currency icon and time, the time line showing
                // getUpdateTime as the refusal time, and a bac_circlecorner_boardred badge with
                // #E51C23 text.
                case 3:
                    tvPriceTyppe.setText("已议价");
                    tvPriceTyppe.setTextColor(Color.parseColor("#000000"));

                    tvPrice.setTextColor(Color.parseColor("#000000"));
                    ivRmb.setImageResource(R.mipmap.rmb_black_identify);
                    tvTime.setText("拒绝时间" + bargain.getUpdateTime());
                    tvTime.setTextColor(Color.parseColor("#000000"));
                    tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bac_circlecorner_boardred));
                    tvStatus.setTextColor(Color.parseColor("#E51C23"));
                    tvStatus.setText("已拒绝");

                    break;
                // Status 4 matches status 3 except for the cancellation-time prefix and the 已取消
                // (cancelled) badge.
                case 4:
                    tvPriceTyppe.setText("已议价");
                    tvPriceTyppe.setTextColor(Color.parseColor("#000000"));

                    tvPrice.setTextColor(Color.parseColor("#000000"));
                    ivRmb.setImageResource(R.mipmap.rmb_black_identify);
                    tvTime.setText("取消时间" + bargain.getUpdateTime());
                    tvTime.setTextColor(Color.parseColor("#000000"));
                    tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bac_circlecorner_boardred));
                    tvStatus.setTextColor(Color.parseColor("#E51C23"));
                    tvStatus.setText("已取消");
                    break;
            }
        } else {
            //点击跟议价人聊天
            holder.setOnClickListener(R.id.item_bargain_containor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChatDialog(bargain);
                }
            });
            // Handling mode starts every row with the badge visible and the button row hidden;
            // only status 1 swaps them, so settled offers never show buttons.
            tvStatus.setVisibility(View.VISIBLE);
            handleCantainor.setVisibility(View.GONE);

            // Same status codes as the read-only branch; only status 1 differs, adding the agree
            // and refuse actions.
            switch (bargain.getStatus()) {
                case 1:
                    tvPriceTyppe.setText("已议价");
                    tvPriceTyppe.setTextColor(Color.parseColor("#E51C23"));
                    ivRmb.setImageResource(R.mipmap.rmb_goods_info_big);
                    tvPrice.setText("" + bargain.getPrice());
                    tvPrice.setTextColor(Color.parseColor("#E51C23"));
                    tvTime.setText("剩余时间" + bargain.getLeftTime());
                    tvTime.setTextColor(Color.parseColor("#E51C23"));
                    // This case hides the status badge and shows the button row.
                    tvStatus.setVisibility(View.GONE);
                    handleCantainor.setVisibility(View.VISIBLE);
                    // Agreeing asks AccountAppUtil for the logged-in user and sends status 2 with
                    // the user's token, goods id and bargain id. On success the server's report is
                    // toasted and BARGAIN_CHANGE is broadcast; the adapter does not change the row
                    // itself, so it updates only when a receiver reloads the list.
                    tvAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                                @Override
                                public void onAppResult(Object result) {
                                    // The result is cast to UserDto; when it is null the click
                                    // ends with nothing sent.
                                    UserDto user = (UserDto) result;
                                    if (user != null) {
                                        UserHttpHelper.getInstance(mContext).updateBargain(user.getToken(), bargain.getGoodsId(),bargain.getBargainId(), 2, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                // The base callback's success handling runs first,
                                                // before the toast and broadcast.
                                                super.onResultSuccess(rawResponse, response);
                                                ToastUtil.show(mContext.getApplicationContext(), response.getReport());
                                                // Goes through LocalBroadcastManager, so only
                                                // receivers registered in this app's process hear
                                                // it.
                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("BARGAIN_CHANGE"));
                                            }
                                        });
                                    }
                                }

                            });
                        }
                    });
                    // Refusing follows the same path as agreeing but sends status 3, the code this
                    // adapter renders as 已拒绝 (refused).
                    tvRefuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                                @Override
                                public void onAppResult(Object result) {
                                    UserDto user = (UserDto) result;
                                    if (user != null) {
                                        UserHttpHelper.getInstance(mContext).updateBargain(user.getToken(), bargain.getGoodsId(),bargain.getBargainId(), 3, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                super.onResultSuccess(rawResponse, response);
                                                ToastUtil.show(mContext.getApplicationContext(), response.getReport());
                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("BARGAIN_CHANGE"));
                                            }
                                        });
                                    }
                                }

                            });
                        }
                    });
                    break;
                // Statuses 2 to 4 look the same as in read-only mode, with the badge left visible
                // by the defaults above.
                case 2:
                    tvPriceTyppe.setText("成交价");
                    tvPriceTyppe.setTextColor(Color.parseColor("#E51C23"));
                    tvPrice.setTextColor(Color.parseColor("#E51C23"));
                    ivRmb.setImageResource(R.mipmap.rmb_goods_info_big);
                    tvTime.setText("成交时间" + bargain.getUpdateTime());
                    tvTime.setTextColor(Color.parseColor("#E51C23"));

                    tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bac_circlecorner_all_green));
                    tvStatus.setTextColor(Color.parseColor("#ffffff"));
                    tvStatus.setText("已同意");
                    break;
                case 3:
                    tvPriceTyppe.setText("已议价");
                    tvPriceTyppe.setTextColor(Color.parseColor("#000000"));

                    tvPrice.setTextColor(Color.parseColor("#000000"));
                    ivRmb.setImageResource(R.mipmap.rmb_black_identify);
                    tvTime.setText("拒绝时间" + bargain.getUpdateTime());
                    tvTime.setTextColor(Color.parseColor("#000000"));
                    tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bac_circlecorner_boardred));
                    tvStatus.setTextColor(Color.parseColor("#E51C23"));
                    tvStatus.setText("已拒绝");

                    break;
                case 4:
                    tvPriceTyppe.setText("已议价");
                    tvPriceTyppe.setTextColor(Color.parseColor("#000000"));

                    tvPrice.setTextColor(Color.parseColor("#000000"));
                    ivRmb.setImageResource(R.mipmap.rmb_black_identify);
                    tvTime.setText("取消时间" + bargain.getUpdateTime());
                    tvTime.setTextColor(Color.parseColor("#000000"));
                    tvStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bac_circlecorner_boardred));
                    tvStatus.setTextColor(Color.parseColor("#E51C23"));
                    tvStatus.setText("已取消");
                    break;
            }
        }

    }
}
