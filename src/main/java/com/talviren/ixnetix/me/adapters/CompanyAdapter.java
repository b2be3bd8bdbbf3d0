/*
 * Shows a list of CompanyDto rows in item_company, setting only each company's name.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.CompanyDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class CompanyAdapter extends HelperRecyclerViewAdapter{


    public CompanyAdapter(Context mContext) {
        super(mContext, R.layout.item_company);
    }


    @Override
    protected void HelperBindData( HelperRecyclerViewHolder viewHolder, int position, Object itemData) {
        CompanyDto company = (CompanyDto) itemData;
        bindCompany(viewHolder,position,company);
    }


    protected void bindCompany(HelperRecyclerViewHolder viewHolder, int position, CompanyDto itemData) {
        // The row is read again by position and the itemData argument is not used. An entry that
        // is not a CompanyDto throws ClassCastException at the cast in HelperBindData.
        CompanyDto CompanyDto = (CompanyDto) getData(position);

        viewHolder.setText(R.id.item_company_tv_name,CompanyDto.getName());


    }

}
