/*
 * Binds one OrderDetailDto per list row, read through getData(position): goods name, description,
 * price, a thumbnail and an optional coupon label. Whether the coupon label shows depends on the
 * order's coupon, the login state held by AccountAppUtil and whether the logged-in user's id
 * matches the order's user id.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.OrderDetailDto;
import com.talviren.ixnetix.rpc.model.UserCouponDto;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class MyOrderGoodsAdapter extends HelperRecyclerViewAdapter {
    public MyOrderGoodsAdapter(Context context) {
        super(context,  R.layout.layout_item_myorder_item);

    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindOrderGoods(holder,position,(OrderDetailDto)item);
    }

    protected void bindOrderGoods(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, OrderDetailDto order) {
        OrderDetailDto orderDetailDto = (OrderDetailDto) getData(position);
        helperRecyclerViewHolder.setText(R.id.item_my_order_goodsitem_tv_title,orderDetailDto.getGoodsName());
        helperRecyclerViewHolder.setText(R.id.item_my_order_goodsitem_tv_des,orderDetailDto.getDescription());
        // The amount is printed with Java's double formatting. For example, an amount of 12 shows
        // as 12.0 and 12.5 shows as 12.5.
        helperRecyclerViewHolder.setText(R.id.item_my_order_goodsitem_tv_price,
                ""+orderDetailDto.getAmount().doubleValue());

        ImageView iv = (ImageView) helperRecyclerViewHolder.getView(R.id.item_my_order_goodsitem_iv_mainpic);

        RequestManager manager = Glide.with(mContext);
        String iconImg = orderDetailDto.getIconImg();
        UserHttpHelper.getInstance(mContext);
        // The x-oss-process query asks the image host for a resized copy, and override(300,500)
        // fixes the size Glide decodes to, in pixels.
        manager.load(iconImg + "?x-oss-process=image/resize,p_50").override(300,500).into(iv);

        // The label is hidden when the order has no coupon, when nobody is logged in, or when the
        // logged-in user owns the order. The || order means getToken is read only after isLogin
        // has returned true.
        if (orderDetailDto.getUserCouponDto() == null || !AccountAppUtil.isLogin() || AccountAppUtil.getToken().getUserId().intValue()==orderDetailDto.getUserId().intValue())
        {
            helperRecyclerViewHolder.setVisible(R.id.item_my_order_goodsitem_tv_daijinquan,false);
        }else{
            helperRecyclerViewHolder.setVisible(R.id.item_my_order_goodsitem_tv_daijinquan,true);
            UserCouponDto userCoupon = orderDetailDto.getUserCouponDto();
            // Both amounts go through doubleValue, so a condition of 100 and a coupon of 10
            // produce 满100.0元减10.0元代金券.
            helperRecyclerViewHolder.setText(R.id.item_my_order_goodsitem_tv_daijinquan,"满"+userCoupon.getConditionAmount().doubleValue()+
            "元减"+
                    userCoupon.getCouponAmount().doubleValue()+"元代金券");
        }

        isEmpty();
    }
}
