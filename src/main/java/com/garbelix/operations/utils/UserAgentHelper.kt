package com.garbelix.operations.utils

import android.content.Context
import com.garbelix.operations.sdk.BuildConfig

/**
 * The WebView's agent plus the app and Operations SDK versions and the bridge token, e.g.
 * "Mozilla/5.0 ... GPCOperations/1.32.0 (com.game/2.1) gpc_jsbridge_common/3.0.0_2".
 */
fun generateWebUA(context: Context?, webUA: String?, jsBridge: String?): String {
    // With a null agent the result starts with a space, e.g. " GPCOperations/...".
    val builder = StringBuilder(webUA ?: "")
    builder.append(" GPCOperations/").append(SDKVersion(BuildConfig.SDK_VERSION_NAME, BuildConfig.SDK_VERSION_CODE).userAgentCommentVersionName)
    // Without a context the "(package/version)" part is left out entirely.
    if (context != null) {
        builder.append(" (").append(context.packageName).append("/").append(context.getAppVersionName()).append(")")
    }
    // A null or empty token adds nothing, not even a trailing space.
    if (!jsBridge.isNullOrEmpty()) {
        builder.append(" ").append(jsBridge)
    }
    return builder.toString()
}

/**
 * Same as generateWebUA; the bridge token may be left out.
 */
fun generateByWebUA(context: Context?, webUA: String?, jsBridge: String? = null): String {
    return generateWebUA(context, webUA, jsBridge)
}
