/*
 * Shows one SellerDto per row of item_mselect_user, displaying only the seller's name.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.SellerDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class SelectUserAdapter extends HelperRecyclerViewAdapter {
    private String userName = null;

    public SelectUserAdapter (Context context) {
        super(context, R.layout.item_mselect_user);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position,Object item) {
        bindSellerItem(holder, position, (SellerDto) item);
    }

    /**
     * Reads the seller at this position from the adapter data and writes its name into the row's
     * name text view; every item must be a SellerDto.
     */
    protected void bindSellerItem(HelperRecyclerViewHolder holder, int position, SellerDto dto){
        final SellerDto seller = (SellerDto) getData(position);
        holder.setText(R.id.item_select_user_name, seller.getSellerName());
    }
}
