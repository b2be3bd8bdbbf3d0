/*
 * Supplies one process-wide image loader through a lazily created singleton; the loader
 * implementation is picked once in the constructor and returned on every getImageLoader call.
 */
package com.ixnetix.lib.common.media;

import android.support.annotation.NonNull;

import com.ixnetix.lib.common.media.image.IImageLoader;
import com.ixnetix.lib.common.media.image.ImageLoaderV3;
import com.ixnetix.lib.common.media.image.ImageLoaderV4;

public class MediaService {

    private static final Object lock = new Object();
    private static MediaService instance;
    private IImageLoader imageLoader;

    private MediaService() {
        // isV4Supported returns true, so ImageLoaderV4 is chosen; ImageLoaderV3 is the other
        // branch.
        imageLoader = isV4Supported() ? new ImageLoaderV4() : new ImageLoaderV3();
    }

    public static MediaService getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MediaService();
                }
            }
        }
        return instance;
    }

    private boolean isV4Supported() {
        return true;
    }


    @NonNull
    public IImageLoader getImageLoader() {
        return imageLoader;
    }
}
