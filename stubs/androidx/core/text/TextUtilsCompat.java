/*
 * Stand-in for androidx.core:core's TextUtilsCompat (served only as an .aar from Google's
 * repository). Only the member this project calls; it hands on to the framework.
 */
package androidx.core.text;

import android.text.TextUtils;

import java.util.Locale;

public final class TextUtilsCompat {

    private TextUtilsCompat() {
    }

    public static int getLayoutDirectionFromLocale(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
