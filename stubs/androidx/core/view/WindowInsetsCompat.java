/*
 * Stand-in for androidx.core:core's WindowInsetsCompat (served only as an .aar from Google's
 * repository). Only the members this project calls; it reads the framework's WindowInsets.
 */
package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class WindowInsetsCompat {

    private final WindowInsets mInsets;

    WindowInsetsCompat(WindowInsets insets) {
        mInsets = insets;
    }

    public Insets getInsets(int typeMask) {
        // Needs API 30 here; androidx's getInsets works on earlier levels.
        return Insets.toCompatInsets(mInsets.getInsets(typeMask));
    }

    public WindowInsets toWindowInsets() {
        return mInsets;
    }

    public static final class Type {
        private Type() {
        }

        public static int statusBars() {
            return WindowInsets.Type.statusBars();
        }

        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }

        public static int displayCutout() {
            return WindowInsets.Type.displayCutout();
        }
    }
}
