/*
 * Binds each GoodsDto to a row showing name, price, seller nickname and avatar, a rounded main
 * photo, an appraised badge and, for type 2, a rush-to-buy block. The delete checkbox is always
 * visible; ticking it writes the selection onto the item and calls the DeleteListener. Goods whose
 * isAppraisal value is 1 refuse selection.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.xutils.common.util.DensityUtil;

public class MeGoodsAndRushtobuyAdapter extends HelperRecyclerViewAdapter {
    /**
     * Notified each time the selection of a goods item that is not appraised changes.
     */
    private DeleteListener deleteListener;

    public MeGoodsAndRushtobuyAdapter(Context context, DeleteListener deleteListener) {
        super(context, R.layout.layout_item_me_goods_and_rushtobuy);
        this.deleteListener = deleteListener;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object o) {
        // The base adapter's object is cast to GoodsDto, so the list must hold only that type.
        this.bindItem(holder, position, (GoodsDto) o);
    }

    protected void bindItem(HelperRecyclerViewHolder holder, int position, GoodsDto data) {
        // The item is read again through getData(position); the data argument goes unused.
        final GoodsDto item = (GoodsDto) getData(position);
        // The suffix for type 2 is appended to the goods photo URL and the one for type 3 to the
        // avatar URL.
        final String goodsImageParam = Temporary.getImageUrlSuffix(mContext, 2);
        final String headerImageParam = Temporary.getImageUrlSuffix(mContext, 3);

        final CheckBox cbDelete = (CheckBox) holder.getView(R.id.item_my_goods_cb_delete);
        ImageView ivYiJianDing = (ImageView) holder.getView(R.id.item_my_goods_iv_yijianding);


        if (item.getIsAppraisal() != null) {
            // The value is turned into text before parsing so it works whatever object
            // getIsAppraisal returns. Text that is not an integer throws NumberFormatException. A
            // null value hides the badge.
            if (Integer.parseInt(item.getIsAppraisal() + "") == 1) {
                ivYiJianDing.setVisibility(View.VISIBLE);
            } else {
                ivYiJianDing.setVisibility(View.GONE);
            }
        } else {
            ivYiJianDing.setVisibility(View.GONE);
        }
        cbDelete.setVisibility(View.VISIBLE);
        // The checkbox is restored from the item's stored flag so a recycled row does not keep
        // another item's state.
        cbDelete.setChecked(item.getSelected());

        cbDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the badge test: null or any value other than 1 allows selection. A value
                // of 1 shows a toast and unchecks the box, leaving the flag unchanged.
                if (item.getIsAppraisal() == null || Integer.parseInt(item.getIsAppraisal() + "") != 1) {
                    item.setSelected(cbDelete.isChecked());
                    deleteListener.onDelete();
                } else {
                    ToastUtil.show(mContext.getApplicationContext(), "该商品已鉴定");
                    cbDelete.setChecked(false);
                }
            }
        });

        holder.setText(R.id.mall_mall_goods_item_tv_title, item.getName());
        // The price is shown in its plain string form, with no currency sign or formatting.
        holder.setText(R.id.mall_mall_goods_item_tv_prize, item.getPrice() + "");

        holder.setText(R.id.mall_mall_goods_item_tv_user_nickname, item.getNickName());

        final ImageView goodsImg = (ImageView) holder.getView(R.id.mall_mall_goods_item_iv_img);
        // The photo is loaded at 300 by 500 pixels, center-cropped, then given rounded corners
        // with a 5 dp radius converted to pixels and a zero margin.
        Glide.with(mContext)
                .load(item.getMainUrl() + goodsImageParam)
                .override(300, 500)
                .bitmapTransform(new CenterCrop(mContext.getApplicationContext())
                        , new RoundedCornersTransformation(mContext.getApplicationContext(), DensityUtil.dip2px(5), 0)
                )
                .into(goodsImg);

        CircleImageView headerImg = (CircleImageView) holder.getView(R.id.mall_mall_goods_item_iv_user_img);
        // A null avatar URL falls back to the app logo resource.
        if (item.getHeadImgUrl() != null) {
            Glide.with(mContext)
                    .load(item.getHeadImgUrl() + headerImageParam)
                    .into(headerImg);
        } else {
            Glide.with(mContext).load(R.mipmap.app_logo).into(headerImg);
        }

        LinearLayout ivRushToBuyInfo = (LinearLayout) holder.getView(R.id.mall_mall_goods_item_rl_rushtobuyinfo);
        // Type 2 shows the rush-to-buy block and type 1 hides it. Any other value leaves the
        // block's visibility as a previous bind set it.
        if (item.getType() == 2) {
            ivRushToBuyInfo.setVisibility(View.VISIBLE);
        } else if (item.getType() == 1) {
            ivRushToBuyInfo.setVisibility(View.GONE);
        }

    }
}
