/*
 * Reads the EXIF orientation tag of an image reached through the content resolver and maps it to a
 * rotation in degrees, closing the stream on every path.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public class PhotoSelectorHelper {

    private static final String TAG = "PhotoSelectorHelper";

    /**
     * Clockwise rotation stored in the image's EXIF data: 0, 90, 180 or 270. Unreadable images
     * count as 0.
     */
    public static int getExifDegree(Context context, Uri uri) {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            // A null stream from the resolver is treated as an image with no rotation.
            if (input == null) {
                return 0;
            }
            // A missing tag defaults to ORIENTATION_NORMAL, which the switch maps to 0.
            int orientation = new ExifInterface(input).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations, transpose and transverse included, also give 0.
                default:
                    return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "getExifDegree", e);
            return 0;
        } finally {
            // Placed in finally so the returns inside the switch still close the stream.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
