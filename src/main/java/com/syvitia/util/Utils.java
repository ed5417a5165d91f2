/*
 * Turns the app's icon into a Bitmap for callers that need pixels rather than a Drawable.
 */
package com.syvitia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * The app's launcher icon as a bitmap; null when it cannot be read.
     */
    public static Bitmap getApplicationIconBitmap(Context context) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // A BitmapDrawable already holds a bitmap, so it is returned as is, without drawing.
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // A drawable with no intrinsic size reports -1; the floor of 1 keeps createBitmap from
            // rejecting zero or negative dimensions.
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints into an empty rectangle.
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            LogUtils.e(TAG, "getApplicationIconBitmap", e);
            return null;
        }
    }
}
