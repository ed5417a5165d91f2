/*
 * Static helpers that turn system window insets into layout changes for edge-to-edge screens. One
 * call switches the window to edge-to-edge below API 35. Other calls install inset listeners that
 * size a top placeholder and pad or report margins around the navigation bar.
 */
package com.garbelix.photoselector.util;

import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetsHelper {
    public static void enableEdgeToEdge(Window window){
        if (window == null){
            return;
        }
        try {
            // On API 35 and above the method does nothing, and any exception thrown while
            // switching is logged and swallowed.
            if (Build.VERSION.SDK_INT < 35) {
                GPCWindowCompat.enableEdgeToEdge(window);
            }
        }catch (Exception e){
            Log.e(InsetsHelper.class.getSimpleName() , "Failed to enable edge-to-edge mode", e);
        }
    }

    public static void applyPlaceHolderHeight(View placeholderT) {
        // Sets the placeholder's height to the top inset of the status bar and display cutout
        // combined, e.g. a 24px status bar with a 30px cutout gives whichever the combined top
        // inset reports.
        ViewCompat.setOnApplyWindowInsetsListener(placeholderT, (v, windowInsetsCompat) -> {
            Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = insets.top;
            v.setLayoutParams(layoutParams);
            // Insets are returned unconsumed so other listeners and child views still receive
            // them.
            return windowInsetsCompat;
        });
    }

    public static void applyRootViewInsets(View rootView, OnTitleBarInsetsChangedListener onInsetsChangedListener) {
        // With no listener, no insets listener is installed at all and the root keeps its default
        // inset handling.
        if (onInsetsChangedListener == null) return;
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            int orientation = rootView.getResources().getConfiguration().orientation;
            Insets navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());

            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());

            onInsetsChangedListener.onPlaceholderHeightChanged(insets.top);

            // In landscape the navigation bar sits at a side, so the side with the larger
            // navigation inset is reported first with the opposite side's status or cutout inset,
            // e.g. navigation right 120 and cutout left 80 gives onFuncMarginChanged(120, 80).
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootView.setPadding(0, 0, 0, 0);
                if (navigationInsets.right > navigationInsets.left) {
                    onInsetsChangedListener.onFuncMarginChanged(navigationInsets.right, insets.left);
                } else {
                    onInsetsChangedListener.onFuncMarginChanged(navigationInsets.left, insets.right);
                }
            } else {
                // In portrait the navigation bar height becomes bottom padding and no side margins
                // are reported.
                rootView.setPadding(0, 0, 0, navigationInsets.bottom);
                onInsetsChangedListener.onFuncMarginChanged(0, 0);
            }
            return windowInsets;
        });
    }

    public interface OnTitleBarInsetsChangedListener {
        void onPlaceholderHeightChanged(int height);
        void onFuncMarginChanged(int left, int right);
    }
}
