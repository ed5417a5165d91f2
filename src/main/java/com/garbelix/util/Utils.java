/*
 * Returns the running app's launcher icon as a Bitmap. A BitmapDrawable hands back its own bitmap;
 * any other drawable is painted into a new ARGB_8888 bitmap of its intrinsic size. Any failure is
 * logged and gives null.
 */
package com.garbelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Utils {

    /**
     * The launcher icon of the running app as a bitmap; null if it cannot be read.
     */
    public static Bitmap getApplicationIconBitmap(Context context) {
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // A drawable with no intrinsic size reports -1. Clamping to 1 keeps createBitmap,
            // which rejects sizes below 1, from throwing.
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints into empty bounds.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            LogUtils.e("Utils", "getApplicationIconBitmap", e);
            return null;
        }
    }
}
