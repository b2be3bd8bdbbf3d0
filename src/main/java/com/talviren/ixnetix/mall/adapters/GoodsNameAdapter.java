/*
 * RecyclerView adapter that shows each string in its list as a layout_goods_name row's name text.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;

import com.talviren.ixnetix.mall.R;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

/**
 * 1、商品名称适配器
 */

public class GoodsNameAdapter extends HelperRecyclerViewAdapter {

    public GoodsNameAdapter(Context context) {
        super(context, R.layout.layout_goods_name);
    }


    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperRecyclerViewHolder, int i, Object o) {
        bindName(helperRecyclerViewHolder, i, (String) o);
    }

    protected void bindName(HelperRecyclerViewHolder helperRecyclerViewHolder, int i, String item) {
        // Reads the row again by index instead of using item, and passes even a null name straight
        // to setText.
        String name = (String) getData(i);

        helperRecyclerViewHolder.setText(R.id.layout_goods_name_item_tv_name, name);


    }

}
