/*
 * Binds coupon choice rows: row 0 is the option not to use a coupon, other rows show the spend
 * threshold and the discount, and a used coupon's text is greyed out and disabled.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.model.UserCouponDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class MallDaijinquanAdapter extends HelperRecyclerViewAdapter {
    public MallDaijinquanAdapter(Context context) {
        super(context, R.layout.layout_item_daijinquan);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int viewType, Object item) {
        // The second argument, named viewType here, is passed on as the position used to fetch the
        // coupon.
        bindCoupon(holder, viewType, (UserCouponDto) item);

    }

    protected void bindCoupon(HelperRecyclerViewHolder holder, int position, UserCouponDto item) {
        final UserCouponDto coupon = (UserCouponDto) getData(position);
        TextView tv = (TextView) holder.getView(R.id.item_daijinquan_text);


        // Row 0 always gets the fixed no-coupon label, yet its coupon's isUsed still sets its
        // colour and enabled state below. Other rows print the amounts as doubles, so a threshold
        // of 100 and a discount of 10 read 满100.0元减10.0元.
        if (position == 0) {
            holder.setText(R.id.item_daijinquan_text, "不使用代金券");
        } else {
            holder.setText(R.id.item_daijinquan_text, "满" + coupon.getConditionAmount().doubleValue() + "元减" + coupon.getCouponAmount().doubleValue() + "元");

        }
        if (coupon.isUsed()) {
            tv.setTextColor(Color.parseColor("#f5f5f5"));
            tv.setEnabled(false);
        } else {
            tv.setTextColor(Color.parseColor("#e51c23"));
            tv.setEnabled(true);
        }


    }

}
