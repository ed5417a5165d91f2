/*
 * Helpers that make views and short strings follow the layout direction. Direction checks read the
 * default locale or a given View, Configuration or Context, where 1 means right-to-left. The
 * drawable and margin helpers pass straight through to the relative start/end APIs of TextView and
 * MarginLayoutParams, while addRules and the count formatters choose by case. The count and date
 * helpers call isRtlLayout() with no argument, so they follow the default locale at call time
 * rather than any view's own direction.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.MarginLayoutParamsCompat;

import java.util.Locale;

public class RtlCompat {
    public static final String RTL_LRM = "\u200F";
    public static final String RTL_RLM = "\u200E";

    private static final String COUNT_SEPARATOR = "/";

    /**
     * Reads Locale.getDefault() on every call, so a change of default locale shows up at the next
     * call; the result is a View layout-direction constant.
     */
    public static int getLayoutDirection() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    public static boolean isRtlLayout() {
        return 1 == getLayoutDirection();
    }

    public static boolean isRtlLayout(View v) {
        return 1 == v.getLayoutDirection();
    }

    public static boolean isRtlLayout(Configuration cfg) {
        return 1 == cfg.getLayoutDirection();
    }

    /**
     * Any Throwable while reading the configuration, such as from a null Context, falls through to
     * false, meaning left-to-right.
     */
    public static boolean isRtlLayout(Context ctx) {
        try {
            // 需要动态获取语言环境
            return 1 == ctx.getResources().getConfiguration().getLayoutDirection();
        } catch (Throwable ignore) {
        }
        return false;
    }

    // Adds the relative (start/end) counterpart of a left/right rule, then the rule itself
    public static void addRules(RelativeLayout.LayoutParams lp, int rule, int anchor) {
        // Rules other than these six left/right ones match no case, so only the given rule is
        // added. For ALIGN_PARENT_LEFT, both ALIGN_PARENT_START and ALIGN_PARENT_LEFT end up set
        // with the same anchor value.
        switch (rule) {
            case RelativeLayout.ALIGN_PARENT_LEFT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_START, anchor);
                break;
            case RelativeLayout.ALIGN_PARENT_RIGHT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_END, anchor);
                break;
            case RelativeLayout.LEFT_OF:
                lp.addRule(RelativeLayout.START_OF, anchor);
                break;
            case RelativeLayout.RIGHT_OF:
                lp.addRule(RelativeLayout.END_OF, anchor);
                break;
            case RelativeLayout.ALIGN_LEFT:
                lp.addRule(RelativeLayout.ALIGN_START, anchor);
                break;
            case RelativeLayout.ALIGN_RIGHT:
                lp.addRule(RelativeLayout.ALIGN_END, anchor);
                break;
        }
        lp.addRule(rule, anchor);
    }

    /**
     * The array is in relative order (start, top, end, bottom), not left/right.
     */
    public static Drawable[] getCompoundDrawables(TextView tv) {
        return tv.getCompoundDrawablesRelative();
    }

    public static void setCompoundDrawables(TextView tv,
            Drawable start, Drawable top, Drawable end, Drawable bottom) {
        tv.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    public static void setCompoundDrawablesWithIntrinsicBounds(TextView tv,
            Drawable start, Drawable top, Drawable end, Drawable bottom) {
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * The int values are drawable resource ids, passed to the relative TextView setter.
     */
    public static void setCompoundDrawablesWithIntrinsicBounds(
            TextView tv, int start, int top, int end, int bottom) {
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams mlp) {
        return mlp.getMarginStart();
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams mlp) {
        return mlp.getMarginEnd();
    }

    /**
     * Delegates to the AndroidX compat helper, while the getters above call the platform methods
     * directly.
     */
    public static void setMarginStart(ViewGroup.MarginLayoutParams mlp, int marginStart) {
        MarginLayoutParamsCompat.setMarginStart(mlp, marginStart);
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams mlp, int marginEnd) {
        MarginLayoutParamsCompat.setMarginEnd(mlp, marginEnd);
    }

    /**
     * Swaps the order under right-to-left: cur=3, total=12 gives "3/12" left-to-right and "12/3"
     * right-to-left.
     */
    public static String getCountFormat(int cur, int total) {
        if (isRtlLayout()) {
            return total + COUNT_SEPARATOR + cur;
        } else {
            return cur + COUNT_SEPARATOR + total;
        }
    }

    public static String getCountFormat(long cur, long total) {
        if (isRtlLayout()) {
            return total + COUNT_SEPARATOR + cur;
        } else {
            return cur + COUNT_SEPARATOR + total;
        }
    }

    /**
     * Builds the same ordered text as getCountFormat, then attaches each non-null span to the
     * characters of its own number.
     */
    private static Spannable getSpannable(Object curSpan, Object totalSpan, String cur, String total) {
        boolean isRtlLayout = isRtlLayout();
        String str;
        if (isRtlLayout) {
            str = total + COUNT_SEPARATOR + cur;
        } else {
            str = cur + COUNT_SEPARATOR + total;
        }
        SpannableString spannableStr = new SpannableString(str);
        int curStartIndex;
        int curLen = cur.length();
        int totalStartIndex;
        // the total span also covers the separator
        int totalLen = total.length() + 1;

        // The total span includes the separator on whichever side it sits. For cur "3" and total
        // "12", the left-to-right text "3/12" puts cur on [0,1) and total on [1,4). The
        // right-to-left text "12/3" puts total on [0,3) and cur on [3,4).
        if (isRtlLayout) {
            totalStartIndex = 0;
            curStartIndex = totalLen;
        } else {
            totalStartIndex = curLen;
            curStartIndex = 0;
        }
        if (curSpan != null) {
            spannableStr.setSpan(curSpan, curStartIndex, curStartIndex + curLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (totalSpan != null) {
            spannableStr.setSpan(totalSpan, totalStartIndex, totalStartIndex + totalLen,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStr;
    }

    /**
     * Only the current number is styled; the total and separator stay plain.
     */
    public static Spannable getCountFormat(int cur, int total, Object curSpan) {
        return getSpannable(curSpan, null, String.valueOf(cur), String.valueOf(total));
    }

    public static Spannable getCountFormat(int cur, int total, Object curSpan, Object totalSpan) {
        return getSpannable(curSpan, totalSpan, String.valueOf(cur), String.valueOf(total));
    }

    public static Spannable getCountFormat(long cur, long total, Object curSpan) {
        return getSpannable(curSpan, null, String.valueOf(cur), String.valueOf(total));
    }

    public static Spannable getCountFormat(long cur, long total, Object curSpan, Object totalSpan) {
        return getSpannable(curSpan, totalSpan, String.valueOf(cur), String.valueOf(total));
    }

    public static String dateFormat(String date) {
        if (isRtlLayout()) {
            // Only under right-to-left is the RTL_RLM mark put in front; the date text itself is
            // returned unchanged.
            return RTL_RLM + date;
        } else {
            return date;
        }
    }
}
