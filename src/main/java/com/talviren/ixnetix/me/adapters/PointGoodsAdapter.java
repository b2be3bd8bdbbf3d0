/*
 * Lists point-redeemable goods from PointGoodsDto items, showing the name, the point price and a
 * transformed cover image, and turns a row tap into a confirmation dialog. Confirming asks
 * AccountAppUtil for a logged-in user, then calls UserHttpHelper.buyPointGoods with that user's
 * token and the goods id. The dialog is dismissed when the request succeeds or fails, with a toast
 * on success. Each dialog captures the goods that was tapped, so it acts only on that item.
 */
package com.talviren.ixnetix.me.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.MeGlideRoundTransform;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.PointGoodsDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class PointGoodsAdapter extends HelperRecyclerViewAdapter {

    public PointGoodsAdapter(Context context) {
        super(context, R.layout.layout_item_point_goods);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        // Every item must be a PointGoodsDto, or this cast throws ClassCastException.
        bindPointGoodsItem(holder, position, (PointGoodsDto) item);
    }

    protected void bindPointGoodsItem(HelperRecyclerViewHolder holder, int position, PointGoodsDto dto){
        final PointGoodsDto goods = (PointGoodsDto) getData(position);

        holder.setText(R.id.item_point_goods_tv_title, goods.getName());
        // The price is shown through intValue(), so any fractional part is dropped in the list,
        // while the dialog below prints getPoint() as it is.
        holder.setText(R.id.item_point_goods_tv_price, String.valueOf(goods.getPoint().intValue()));

        ImageView img = (ImageView)holder.getView(R.id.item_point_goods_img);
        UserHttpHelper.getInstance(mContext);
        // The default goods image serves both as the placeholder while loading and as the error
        // image, and MeGlideRoundTransform is applied with an argument of 5.
        Glide.with(mContext).load(goods.getCoverImgUrl()+"?x-oss-process=image/resize,p_50")
                .placeholder(R.drawable.me_goods_detault_img)
                .error(R.drawable.me_goods_detault_img)
                .bitmapTransform(new MeGlideRoundTransform(mContext, 5)).into(img);

        holder.setOnClickListener(R.id.item_point_goods_containor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchangeDialog(goods);
            }
        });
    }

    /**
     * Builds a cancelable dialog from layout_dialog_point_buy. The close icon and the no button
     * only dismiss it, while the yes button starts the purchase.
     */
    private void showExchangeDialog(final PointGoodsDto dto) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_point_buy, null);

        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        dialog.setCancelable(true);

        dialog.show();

        ImageView img = (ImageView)dialogView.findViewById(R.id.dialog_point_buy_iv_cancel);

        TextView tv_content = (TextView)dialogView.findViewById(R.id.dialog_point_buy_tv_content);
        TextView tv_yes = (TextView)dialogView.findViewById(R.id.dialog_point_buy_tv_yes);
        TextView tv_no = (TextView)dialogView.findViewById(R.id.dialog_point_buy_tv_no);

        // For example, 200 points for goods named Cup gives 是否确认用200积分兑换Cup.
        tv_content.setText("是否确认用"+dto.getPoint()+"积分兑换"+dto.getName());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forceGetLoginUser reports through onAppResult, which casts the data to UserDto
                // and forwards it to onUserReady. A null user sends no request and leaves the
                // dialog open.
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    public void onUserReady(UserDto user) {
                        if (user != null) {
                            UserHttpHelper.getInstance(mContext)
                                    .buyPointGoods(user.getToken(), dto.getGoodsId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                        @Override
                                        public void onResultSuccess(final Object rawResponse, final GeneralResponse generalResp) {
                                            // Calls super first so the base callback still handles
                                            // success, then shows a toast with the application
                                            // context and closes the dialog.
                                            super.onResultSuccess(rawResponse, generalResp);
                                            ToastUtil.show(mContext.getApplicationContext(), "兑换成功");
                                            dialog.dismiss();
                                        }
                                        @Override
                                        public void onResultFail(final Object rawResponse, final GeneralResponse generalResp) {
                                            // The dialog is closed before the base class handles
                                            // the failure.
                                            dialog.dismiss();
                                            super.onResultFail(rawResponse, generalResp);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onAppResult(Object data) {
                        onUserReady((UserDto) data);
                    }
                });
            }
        });

    }

}
