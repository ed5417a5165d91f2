package com.garbelix.sdk.push.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garbelix.util.LogUtils;

/**
 * Loads the image of a rich notification into the app's download folder (through
 * RichNotificationHelper's DownloadManager request) and decodes it.
 */
public class ImageDownloadHelper {
    private static final String TAG = "ImageDownloadHelper";

    public interface OnDownloadListener {
        /**
         * @param path the downloaded file, or "" when the download failed
         */
        void onComplete(String path);

        void onError(String path);
    }

    /**
     * A URL that cannot be requested (empty, not http) ends in onError; a download that fails
     * later ends in onComplete with an empty path.
     */
    public static void downloadImage(Context context, final String imageUrl, final OnDownloadListener listener) {
        try {
            // Only completion is forwarded. An exception thrown while the request is set up is
            // caught below and becomes onError.
            RichNotificationHelper.downloadImage(context, imageUrl, new RichNotificationHelper.DownloadCallback() {
                @Override
                public void onComplete(String path) {
                    listener.onComplete(path);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "downloadImage", e);
            // onError gets the URL, not a file path.
            listener.onError(imageUrl);
        }
    }

    /**
     * Returns null when the file is not a decodable image.
     */
    public static Bitmap decodeBitmap(String path) {
        // Also returns null for the empty path that a failed download reports.
        return BitmapFactory.decodeFile(path);
    }
}
