package tsh.sdk.core.util

import java.net.URLEncoder

/**
 * Form and query values in UTF-8; null encodes as an empty string.
 */
object UrlEncoder {

    @JvmStatic
    fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
}
