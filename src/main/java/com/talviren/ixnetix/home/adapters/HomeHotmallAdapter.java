/*
 * Adapter for the home category grid: each row shows one category's image, loaded asynchronously
 * by Glide from its URL, and its name.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class HomeHotmallAdapter extends HelperRecyclerViewAdapter{

    public HomeHotmallAdapter(Context context){
        super(context, R.layout.item_home_hotmall);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object itemData) {
        bindCategory(viewHolder,position,(GoodsCategoryDto)itemData);

    }

    protected void bindCategory(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, GoodsCategoryDto item){
        // The category is read from the adapter's data at this position rather than from the item
        // argument; the image view is found by id and filled when Glide finishes loading.
        GoodsCategoryDto goodsCategoryDto= (GoodsCategoryDto) getData(position);
        ImageView imageView= (ImageView) helperRecyclerViewHolder.getView(R.id.item_hotmall_img);
        Glide.with(mContext).load(goodsCategoryDto.getImgUrl()).into(imageView);
        helperRecyclerViewHolder.setText(R.id.item_hotmall_name,goodsCategoryDto.getName());
    }
}
