/*
 * Adapter for MallRushtobuyBean items: HelperBindData casts each item and passes it to
 * bindRushItem, which returns when the adapter holds no items and otherwise sets no views.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;

import com.talviren.ixnetix.mall.beans.MallRushtobuyBean;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class MallRushTobuyAdapter extends HelperRecyclerViewAdapter {

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object data) {
        MallRushtobuyBean bean = (MallRushtobuyBean) data;
        bindRushItem(holder,position,bean);
    }

    protected void bindRushItem(HelperRecyclerViewHolder holder, int position, MallRushtobuyBean bean){
        if(isEmpty()) return;
    }

    /**
     * Protected, so instances come only from subclasses or this package.
     */
    protected MallRushTobuyAdapter() {
        super((Context) null, (int[]) null);
    }
}
