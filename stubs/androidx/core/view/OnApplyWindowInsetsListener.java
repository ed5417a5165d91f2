/*
 * Stand-in for androidx.core:core's OnApplyWindowInsetsListener (served only as an .aar from
 * Google's repository), the listener type of ViewCompat.setOnApplyWindowInsetsListener.
 */
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
