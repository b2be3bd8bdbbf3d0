/*
 * Banner page holder that makes one centre-cropped ImageView in createView and keeps it in a
 * field. UpdateUI then loads the banner's image URL into that view with Glide, showing a grey
 * square while loading and on error. UpdateUI expects createView to have run first on the same
 * instance.
 */
package com.talviren.ixnetix.me;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.talviren.ixnetix.rpc.model.BannerIndexDto;

public class MeNetworkImageHolderView implements Holder<BannerIndexDto> {

    private ImageView imageView;
    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerIndexDto dto) {
        Glide.with(context).load(dto.getImgUrl())
                .placeholder(R.drawable.me_squre_all_grey)
                .error(R.drawable.me_squre_all_grey)
                .into(imageView);
    }
}
