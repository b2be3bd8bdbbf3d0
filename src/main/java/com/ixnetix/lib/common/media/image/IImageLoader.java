/*
 * Defines one operation: show the image at a URL in an ImageView.
 */
package com.ixnetix.lib.common.media.image;

import android.widget.ImageView;

public interface IImageLoader {

    void displayImage(String imageUrl, ImageView imageView);
}
