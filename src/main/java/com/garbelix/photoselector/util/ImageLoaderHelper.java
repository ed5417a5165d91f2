/*
 * Builds display defaults and a loader configuration, then initializes the process-wide Universal
 * Image Loader with them; if it is already initialized, the method returns before building
 * anything.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Sets up the shared ImageLoader once per process; later calls keep the first configuration.
 */
public class ImageLoaderHelper {

    public static synchronized void initImageLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // Defaults for every display call: memory caching, EXIF rotation applied, images scaled
        // exactly to the target view, and RGB_565 decoding at two bytes per pixel without alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(3)
                .memoryCacheSizePercentage(15)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(configuration);
    }
}
