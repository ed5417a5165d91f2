/*
 * Lazily created singleton that loads a URL into an ImageView through universal-image-loader.
 */
package com.syvitia.android.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载 (universal-image-loader)
 */
public class SimpleImageLoader {
    private static SimpleImageLoader mInstance;

    /**
     * synchronized keeps two threads from creating separate instances.
     */
    public static synchronized SimpleImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new SimpleImageLoader();
        }
        return mInstance;
    }

    public void displayImage(ImageView imageView, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // The global ImageLoader is set up on first use with the default configuration, built
            // from the application context so that it holds no Activity.
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        imageLoader.displayImage(url, imageView);
    }
}
