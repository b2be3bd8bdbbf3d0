/*
 * Binds GoodsImgDto items into an image grid, loading each image URL through Glide with a query
 * parameter that asks the image server for a 50% resize.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsImgDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class GrideImgAdapter extends HelperRecyclerViewAdapter {

    public GrideImgAdapter(Context context) {
        super(context, R.layout.item_gride_img);
    }
    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object object) {
        bindImage(viewHolder, position, (GoodsImgDto) object);
    }

    /**
     * Reads the item by position from the adapter data. The resize parameter is appended to the
     * URL starting with "?", which assumes the stored URL carries no query string of its own.
     */
    protected void bindImage(HelperRecyclerViewHolder helper, int pos, GoodsImgDto item) {
        GoodsImgDto goodsImgDto = (GoodsImgDto) getData(pos);
        ImageView imageView = (ImageView) helper.getView(R.id.item_gride_img_iv_img);

        RequestManager requestManager = Glide.with(mContext);
        String imgUrl = goodsImgDto.getImgUrl();
        UserHttpHelper.getInstance(mContext);
        //缩小为原图的50%
        requestManager.load(imgUrl + "?x-oss-process=image/resize,p_50").into(imageView);

        isEmpty();
    }



}
