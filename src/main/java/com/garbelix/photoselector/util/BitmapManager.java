package com.garbelix.photoselector.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Frees what the selector's thumbnails hold: preRelease stops pending loads when the screen is
 * left, release also drops the decoded bitmaps once it is gone.
 */
public class BitmapManager {

    public static void preRelease() {
        // Does nothing when the loader was never set up.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
    }

    public static void release() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
