package com.syvitia.sdk.utils.common.eventcollection

import com.syvitia.sdk.jarvis.utils.JSensitiveUtils
import java.net.URL
import org.json.JSONObject

/**
 * Payload of the "sdk.api.failed" event: what failed (an error code, an HTTP status or an
 * exception class), where (URL and host) and a message.
 */
class SDKEvent {
    /**
     * setError, setException and setHTTPCode all write code, so the last call wins.
     */
    var code: String? = null
    var urlStr: String? = null
    var host: String? = null
    var msg: String? = null

    fun setError(error: String) {
        this.code = error
    }

    fun setURL(urlStr: String) {
        this.urlStr = urlStr
    }

    fun setURL(url: URL) {
        this.urlStr = url.toString()
    }

    fun setException(exception: Throwable) {
        this.code = exception.javaClass.name
    }

    fun setHTTPCode(code: Int) {
        // For example, 404 gives "http_404".
        this.code = "http_$code"
    }

    /**
     * Masks access keys and JWT signatures in every field.
     */
    fun sensitiveData() {
        this.code = JSensitiveUtils.processJWT(JSensitiveUtils.process(this.code))
        this.urlStr = JSensitiveUtils.processJWT(JSensitiveUtils.process(this.urlStr))
        this.msg = JSensitiveUtils.processJWT(JSensitiveUtils.process(this.msg))
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("underlying_error_code", this@SDKEvent.code)
            put("api_url", this@SDKEvent.urlStr)
            put("api_host", this@SDKEvent.host)
            put("underlying_error_message", this@SDKEvent.msg)
        }
    }
}
