package com.garbelix.sdk.permision

import android.content.Context
import com.garbelix.util.LogUtils

/**
 * The app's label, for the permission dialog texts; "" when it has none, cannot be read, or there
 * is no context (GPCBaseApplication holds one only when the game's application extends it).
 */
fun getAppName(context: Context?): String {
    if (context == null) {
        return ""
    }
    try {
        // A failed lookup throws; the exception is caught below and "" is returned.
        val applicationInfo = context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo
        return if (null != applicationInfo) {
            // labelRes is 0 when the label is not a resource; getString then throws and "" is
            // returned.
            context.resources.getString(applicationInfo.labelRes)
        } else {
            ""
        }
    } catch (e: Exception) {
        // Every failure is logged and falls through to the empty label.
        LogUtils.e("GPCPackageHelper", "Exception", e)
    }
    return ""
}
