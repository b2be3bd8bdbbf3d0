/*
 * Implements IImageLoader; displayImage returns without using either of its arguments.
 */
package com.ixnetix.lib.common.media.image;

import android.widget.ImageView;

public class ImageLoaderV4 implements IImageLoader {

    @Override
    public void displayImage(String imageUrl, ImageView imageView) {
    }
}
