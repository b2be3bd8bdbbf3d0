/*
 * Page holder for a banner: createView builds one center-cropped ImageView, and UpdateUI loads a
 * goods image into it with Glide. The view is kept in a field, so createView must run before
 * UpdateUI on the same holder.
 */
package com.talviren.ixnetix.mall.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.talviren.ixnetix.rpc.model.GoodsImgDto;
import com.ixnetix.lib.common.global.Temporary;

public class NetworkImageHolderView implements Holder<GoodsImgDto> {
    private ImageView imageView;
    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position,GoodsImgDto goodsImgDto) {
        // The suffix is appended directly to the image URL string before loading.
        String imgSuffix= Temporary.getImageUrlSuffix(context, 5);
        Glide.with(context).load(goodsImgDto.getImgUrl()+imgSuffix).into(imageView);
    }

}
