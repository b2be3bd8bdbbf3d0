/*
 * Lists the cart items being ordered and lets the buyer attach one coupon to each item. Each
 * CartDetailDto records its coupon as an index into the shared coupons list, with -1 meaning none,
 * and each coupon's used flag marks it as taken by some row. bindGoods draws the row from those
 * fields. Tapping the coupon label opens showDaijinquanDialog, which moves the used flags, stores
 * the new index, redraws all rows and calls listener.onSelected.
 */
package com.talviren.ixnetix.mall.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.impls.DaijinquanListener;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.CartDetailDto;
import com.talviren.ixnetix.rpc.model.UserCouponDto;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectedGoodsAdapter extends HelperRecyclerViewAdapter {

    /**
     * Shared by every row and by the dialog. Picking index 0 clears a row's coupon, and each row's
     * daiinquanId points into this list.
     */
    List<UserCouponDto> coupons;
    DaijinquanListener listener;
    /**
     * Goods ids whose postage is shown without strike-through.
     */
    ArrayList<Integer> goodsIds;
    /**
     * Reassigned on every bind, so it refers to the label of the row bound last. The dialog writes
     * to it, and the notifyDataSetChanged that follows rebinds each label from its row's
     * daiinquanId.
     */
    private TextView daijinquanText;

    public SelectedGoodsAdapter(Context context, DaijinquanListener listener, List<UserCouponDto> coupons, ArrayList<Integer> goodsIds) {
        super(context, R.layout.item_selected_goods);
        this.listener = listener;
        this.coupons = coupons;
        this.goodsIds = goodsIds;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object data) {
        CartDetailDto detailDto = (CartDetailDto) data;
        bindGoods(holder, position, detailDto);
    }

    private void showDaijinquanDialog(final CartDetailDto cartDetailDto) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_choose_daijinquan, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(view).create();
        dialog.setCancelable(true);
        dialog.show();
        XRecyclerView recyclerView = (XRecyclerView) view.findViewById(R.id.dialog_choose_daijinquan_recyler);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        MallDaijinquanAdapter adapter = new MallDaijinquanAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setListAll(coupons);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object data, int position) {
                // A coupon already used by any row, including this one, cannot be picked; the tap
                // is ignored and the dialog stays open.
                if (coupons.get(position).isUsed()) return;
                // Position 0 clears the row's coupon and frees the one it held; if the row had
                // none, nothing changes and the dialog just closes.
                if (position == 0) {
                    if (cartDetailDto.getDaiinquanId() != -1) {
                        coupons.get(cartDetailDto.getDaiinquanId()).setUsed(false);
                        cartDetailDto.setDaiinquanId(-1);
                        SelectedGoodsAdapter.this.notifyDataSetChanged();
                        listener.onSelected();
                    }
                } else {
                    double postage = cartDetailDto.getPostage() == null ? 0.0 : cartDetailDto.getPostage().doubleValue();
                    // Price plus postage must reach the coupon's condition. For example, price 80
                    // with postage 10 against a condition of 100 gives 90, so a toast is shown and
                    // the dialog stays open.
                    if (postage + cartDetailDto.getPrice().doubleValue() < coupons.get(position).getConditionAmount().doubleValue()) {
                        ToastUtil.show(mContext.getApplicationContext(), "不满足使用条件");
                        return;
                    }
                    daijinquanText.setText("满" + coupons.get(position).getConditionAmount().doubleValue() + "元减" + coupons.get(position).getCouponAmount().doubleValue() + "元");
                    // The new coupon is marked used and any previous one is freed, so this dialog
                    // never lets two rows hold the same coupon.
                    if (cartDetailDto.getDaiinquanId() != -1) {
                        coupons.get(position).setUsed(true);
                        coupons.get(cartDetailDto.getDaiinquanId()).setUsed(false);
                    } else {
                        coupons.get(position).setUsed(true);
                    }
                    cartDetailDto.setDaiinquanId(position);
                    SelectedGoodsAdapter.this.notifyDataSetChanged();
                    listener.onSelected();
                }
                dialog.dismiss();
            }
        });

    }

    protected void bindGoods(HelperRecyclerViewHolder holder, int position, final CartDetailDto detailDto) {
        final CartDetailDto data = (CartDetailDto) getData(position);
        daijinquanText = (TextView) holder.getView(R.id.item_selected_goods_tv_daijinquan);
        TextView postageText = (TextView) holder.getView(R.id.item_selected_goods_tv_postage);
        ImageView image = (ImageView) holder.getView(R.id.item_selected_goods_iv_img);
        RequestManager requestManager = Glide.with(mContext);
        String mainUrl = data.getMainUrl();
        UserHttpHelper.getInstance(mContext);
        // The query appended to the image URL asks OSS image processing to scale the picture to 50
        // percent.
        requestManager.load(mainUrl + "?x-oss-process=image/resize,p_50").into(image);
        holder.setText(R.id.item_selected_goods_tv_title, data.getName());
        holder.setText(R.id.item_selected_goods_tv_des, data.getDescription());
        holder.setText(R.id.item_selected_goods_tv_price, data.getPrice().toString());

        // The postage label is hidden when postage is null or zero. Otherwise it is shown, struck
        // through unless the goods id is in goodsIds.
        if (data.getPostage() == null || data.getPostage().doubleValue() == 0.0) {
            holder.setVisible(R.id.item_selected_goods_tv_postage, false);
        } else {
            holder.setVisible(R.id.item_selected_goods_tv_postage, true);
            holder.setText(R.id.item_selected_goods_tv_postage, "运费" + data.getPostage().doubleValue() + "元");
            if (!goodsIds.contains(data.getGoodsId())) {
                // setFlags here replaces the paint's flags with strike-through plus anti-aliasing,
                // while the other branch clears only the strike-through bit. One of the two always
                // runs, so a recycled label does not keep the wrong style.
                postageText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                postageText.getPaint().setFlags(postageText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

        }
        // -1 shows the no-coupon text. Any other value reads the coupon at that index, so coupons
        // must be non-null whenever a row holds one.
        if (data.getDaiinquanId() == -1) {
            daijinquanText.setText("不使用代金券");
        } else {
            daijinquanText.setText("满" + coupons.get(data.getDaiinquanId()).getConditionAmount().doubleValue() + "元减" + coupons.get(data.getDaiinquanId()).getCouponAmount().doubleValue() + "元");
        }

        daijinquanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when coupons exist and the shop's authType is 1; otherwise
                // a toast is shown and nothing changes.
                if (coupons != null && coupons.size() > 0) {
                    if (data != null) {
                        if (data.getAuthType() != 1) {
                            ToastUtil.show(mContext.getApplicationContext(), "非认证店铺无法使用代金券");
                            return;
                        }
                        showDaijinquanDialog(data);
                    }
                } else {
                    ToastUtil.show(mContext.getApplicationContext(), "暂无代金券");
                }
            }
        });
    }
}
