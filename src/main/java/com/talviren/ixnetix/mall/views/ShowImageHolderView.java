/*
 * Page holder for a banner that shows one image, given by URL, in a PhotoView above a progress
 * bar. createView inflates the page layout and keeps the PhotoView and the progress bar in fields,
 * so UpdateUI must come after it. UpdateUI shows the bar when loading starts and hides it once an
 * image is set.
 */
package com.talviren.ixnetix.mall.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talviren.ixnetix.mall.R;

public class ShowImageHolderView implements Holder<String> {
	private PhotoView photoView;
	private ProgressBar progressBar;
	private View rootView;
    @Override
    public View createView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_show_goods_photo,null,false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		photoView = (PhotoView)rootView.findViewById(R.id.usable_photo);
		progressBar.setMax(100);
		photoView.enable();
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return rootView;
    }

    @Override
    public void UpdateUI(Context context, int position, String imageUrl) {
		// Clears any Glide request or image tied to photoView before this page's load starts.
		Glide.clear(photoView);
		Glide.with(context)
				.load(imageUrl)
				.dontTransform()
				.thumbnail(0.1f)
				.into(new SimpleTarget() {
					@Override
					public void onLoadStarted(Drawable placeholder) {
						super.onLoadStarted(placeholder);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
						showDrawable((GlideDrawable) resource, glideAnimation);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
					}

					// Re-applies FIT_CENTER after setting the drawable, then hides the progress
					// bar.
					public void showDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
						photoView.setImageDrawable(drawable);
						photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						progressBar.setVisibility(View.GONE);
					}

				});
    }
}
