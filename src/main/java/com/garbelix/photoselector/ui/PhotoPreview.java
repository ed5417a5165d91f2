/*
 * Frame that stacks a full-size ImageView and a centered ProgressBar. loadImage shows the spinner,
 * starts a Universal Image Loader load and hides the spinner when that load completes or fails.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Full-size image with a spinner shown until the image has loaded or failed.
 */
public class PhotoPreview extends FrameLayout {

    private ImageView ivContent;
    private ProgressBar pbLoading;

    public PhotoPreview(Context context) {
        super(context);
        // All three constructors call init, so inflating from XML or building in code gives the
        // same children.
        init(context);
    }

    public PhotoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ivContent = new ImageView(context);
        ivContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image is added first and the spinner after it, so the spinner draws on top.
        addView(ivContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pbLoading = new ProgressBar(context);
        addView(pbLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void loadImage(Uri uri) {
        // The spinner is shown again on every load, even if the previous load already hid it.
        pbLoading.setVisibility(View.VISIBLE);
        // The uri is passed as a string, the form displayImage takes.
        ImageLoader.getInstance().displayImage(uri.toString(), ivContent, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                pbLoading.setVisibility(View.GONE);
            }
        });
    }
}
