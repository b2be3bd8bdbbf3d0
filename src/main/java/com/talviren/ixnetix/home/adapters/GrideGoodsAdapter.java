/*
 * Grid adapter for goods that inflates each cell from the goods item layout and casts every item
 * to GoodsBean before handing it to bindGoods; that method has no body here, so cells keep the
 * inflated layout unless a subclass overrides it.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.beans.GoodsBean;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class GrideGoodsAdapter extends HelperRecyclerViewAdapter {
    public GrideGoodsAdapter(Context context) {
        super(context, R.layout.fragment_goods_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object itemData) {
        bindGoods(viewHolder,position, (GoodsBean) itemData);
    }

    protected void bindGoods(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, GoodsBean item){
    }
}
