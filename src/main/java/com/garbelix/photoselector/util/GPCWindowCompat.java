/*
 * Makes a window draw behind transparent status and navigation bars. Android 11 and later use
 * setDecorFitsSystemWindows; earlier versions use layout flags. From Android 9 on, content may
 * also extend into the display cutout on the short edges.
 */
package com.garbelix.photoselector.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets content draw behind transparent system bars, as API 35 does by default.
 */
public class GPCWindowCompat {

    @SuppressWarnings("deprecation")
    public static void enableEdgeToEdge(Window window) {
        // This flag is needed for the bar colors set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= 30) {
            // From API 30 on, this one call replaces the layout flags used in the else branch.
            window.setDecorFitsSystemWindows(false);
        } else {
            View decorView = window.getDecorView();
            // Existing UI flags are kept and the layout flags are OR-ed on top.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Short-edges mode lets content extend into the cutout area along the short edges of
            // the screen.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }
}
