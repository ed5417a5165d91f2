/*
 * Converts between dp, sp and pixels using the Context's display metrics. The plain functions
 * round half up by adding 0.5 before truncating, while the Float extensions scale through
 * TypedValue.applyDimension and then truncate.
 */
package com.syvitia.tsh.utils

import android.content.Context
import android.util.TypedValue

fun dpTopx(context: Context, dp: Float): Int {
    val density: Float = context.resources.displayMetrics.density
    // For 10dp at density 2.75 this gives 27.5 + 0.5 = 28 px.
    return (dp * density + 0.5).toInt()
}

fun pxTodp(context: Context, px: Float): Int {
    val density: Float = context.resources.displayMetrics.density
    return (px / density + 0.5).toInt()
}

fun pxTosp(context: Context, px: Float): Int {
    // scaledDensity also carries the user's font scale, so sp results follow that setting.
    val density: Float = context.resources.displayMetrics.scaledDensity
    return (px / density + 0.5).toInt()
}

fun spTopx(context: Context, sp: Float): Int {
    val density: Float = context.resources.displayMetrics.scaledDensity
    return (sp * density + 0.5).toInt()
}

    /**
     * 基于 Metrics 进行 dp 转 px
     */
    fun Float.dpTopx(context: Context): Int {
        // This truncates, so 10f at density 2.75 gives 27, where dpTopx(context, 10f) gives 28.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).toInt()
    }

    /**
     * 基于 Metrics 进行 sp 转 px
     */
    fun Float.spTopx(context: Context): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics).toInt()
    }
