/*
 * Implements IImageLoader; displayImage returns without using its URL or view.
 */
package com.ixnetix.lib.common.media.image;

import android.widget.ImageView;

public class ImageLoaderV3 implements IImageLoader {

    @Override
    public void displayImage(String imageUrl, ImageView imageView) {
    }
}
