package com.garbelix.util

import android.content.Context

/**
 * WebView user agent: the system one, then the game package and version, the SDK version and the
 * JavaScript bridge marker, e.g. "Mozilla/5.0 ... com.game/1.2 GPCSDK/2.34.1 GPCJSBridge/2".
 */
fun generateWebUA(context: Context, defaultUserAgent: String?, jsBridgeInUserAgent: String?): String {
    // A null default agent starts empty; the final trim then drops the leading space added below.
    val builder = StringBuilder(defaultUserAgent ?: "")
    builder.append(" ").append(DeviceUtil.getAppPackageName(context)).append("/").append(DeviceUtil.getAppVersionName(context))
    builder.append(" GPCSDK/").append(VersionUtil.version.userAgentCommentVersionName)
    // A null or empty marker adds nothing, so there is no trailing space.
    if (!jsBridgeInUserAgent.isNullOrEmpty()) {
        builder.append(" ").append(jsBridgeInUserAgent)
    }
    return builder.toString().trim()
}
