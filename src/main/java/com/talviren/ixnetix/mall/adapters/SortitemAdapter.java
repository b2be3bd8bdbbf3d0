/*
 * Shows one category tile per GoodsCategoryDto with its name and its image, loaded through Glide.
 * HelperBindData casts the item and bindItem draws it.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class SortitemAdapter extends HelperRecyclerViewAdapter {
    public SortitemAdapter(Context context) {
        super(context, R.layout.mall_sortitem_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object data) {
        GoodsCategoryDto dto = (GoodsCategoryDto) data;
        bindItem(holder,position,dto);
    }

    protected void bindItem(HelperRecyclerViewHolder holder,int position ,GoodsCategoryDto data ){
        // The item is read again with getData(position); the data parameter is unused.
        GoodsCategoryDto categoryDto = (GoodsCategoryDto) getData(position);
        ImageView imageView = holder.getView(R.id.mall_sortitem_item_iv);
        // An empty image URL or name clears both the image and the label. A null value in
        // either throws here.
        if(categoryDto.getImgUrl().equals("") || categoryDto.getName().equals("")) {
            // The null load is still issued for the recycled view, replacing its earlier request
            // so the tile does not keep another category's image.
            Glide.with(mContext).load((String) null).into(imageView);
            holder.setText(R.id.mall_sortitem_item_tv,"");
            return;
        }
        // With both fields non-empty, the image URL is loaded as it stands, with no resize suffix.
        Glide.with(mContext).load(categoryDto.getImgUrl()).into(imageView);
        holder.setText(R.id.mall_sortitem_item_tv,categoryDto.getName());

    }

}
