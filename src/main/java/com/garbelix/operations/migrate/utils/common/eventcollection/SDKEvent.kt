/*
 * Collects one failed SDK API call as an error code, URL, message and trace id, masks them, and
 * builds the JSON payload that SDKEventHelper posts.
 */
package com.garbelix.operations.migrate.utils.common.eventcollection

import com.syvitia.sdk.jarvis.utils.JSensitiveUtils
import java.net.URL
import org.json.JSONObject

class SDKEvent {
    var code: String? = null
    var urlStr: String? = null
    var msg: String? = null
        set(value) {
            field = value
        }
    var traceId: String? = null

    fun setError(error: String) {
        this.code = "$error"
    }

    fun setURL(urlStr: String) {
        this.urlStr = urlStr
    }

    fun setURL(url: URL) {
        this.urlStr = url.toString()
    }

    fun setException(exception: Throwable) {
        this.code = "${exception.javaClass.name}"
    }

    /**
     * Every setter that writes code overwrites it, so the last call wins; status 404 becomes
     * http_404.
     */
    fun setHTTPCode(code: Int) {
        this.code = "http_$code"
    }

    /**
     * Masks code, URL and message in place, each first by process and then by processJWT.
     */
    fun sensitiveData() {
        this.code = JSensitiveUtils.process(this.code)
        this.urlStr = JSensitiveUtils.process(this.urlStr)
        this.msg = JSensitiveUtils.process(this.msg)
        this.code = JSensitiveUtils.processJWT(this.code)
        this.urlStr = JSensitiveUtils.processJWT(this.urlStr)
        this.msg = JSensitiveUtils.processJWT(this.msg)
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            // A null value leaves its key out of the JSONObject, while trace_id is always written,
            // as an empty string if unset.
            put("underlying_error_code", this@SDKEvent.code)
            put("api_url", this@SDKEvent.urlStr)
            put("underlying_error_message", this@SDKEvent.msg)
            put("trace_id", traceId ?: "")
        }
    }
}
