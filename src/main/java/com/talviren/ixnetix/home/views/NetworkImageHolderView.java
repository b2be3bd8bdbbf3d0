/*
 * Supplies pages for the ConvenientBanner carousel. createView builds one center-cropped ImageView
 * and keeps it in a field. UpdateUI later fills that same view with the BannerIndexDto's image URL
 * through Glide, so createView must run first for each holder.
 */
package com.talviren.ixnetix.home.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.model.BannerIndexDto;

/**
 * 轮播图的Holder，用一个ImageView加载网络图片
 */
public class NetworkImageHolderView implements Holder<BannerIndexDto> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }


    @Override
    public void UpdateUI(Context context, int position, BannerIndexDto data) {
        // The same grey square shows while the image loads and again if loading fails.
        Glide.with(context).load(data.getImgUrl())
                .placeholder(R.drawable.squre_all_grey)
                .error(R.drawable.squre_all_grey)
                .into(imageView);
    }
}
