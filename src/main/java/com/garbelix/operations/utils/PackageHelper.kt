/*
 * Reads facts about the host app and device: label, version name and code, screen size and network
 * kind. The lookups that can throw catch the failure and return "", 0 or "none" instead, so
 * callers such as the user-agent builder get a plain value.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.garbelix.util.LogUtils

/**
 * The app's label, or "" when it cannot be read.
 */
fun getAppName(context: Context?): String {
    if (context == null) {
        return ""
    }
    return try {
        context.packageManager.getApplicationLabel(context.applicationInfo).toString()
    } catch (e: Exception) {
        LogUtils.e("PackageHelper", "getAppName", e)
        ""
    }
}

fun Context.getAppVersionName(): String {
    return try {
        // A manifest with no version name also gives "".
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

fun Context.getAppVersionCode(): Long {
    return try {
        val info = packageManager.getPackageInfo(packageName, 0)
        // longVersionCode exists from API 28. Older devices read the int versionCode and widen it
        // to Long.
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }
}

/**
 * Screen size in pixels, e.g. "1080x2340".
 */
fun Context.getDeviceDisplay(): String {
    val metrics = resources.displayMetrics
    return "${metrics.widthPixels}x${metrics.heightPixels}"
}

/**
 * "wifi", "mobile", "other" or "none".
 */
fun Context.getNetworkState(): String {
    return try {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, returns "none" at once.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        when {
            // Wi-Fi is tested first, so a network with both Wi-Fi and cellular transports reports
            // "wifi".
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
    } catch (e: Exception) {
        "none"
    }
}
