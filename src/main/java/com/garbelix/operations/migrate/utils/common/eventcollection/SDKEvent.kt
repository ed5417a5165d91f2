package com.garbelix.operations.migrate.utils.common.eventcollection

import com.garbelix.operations.migrate.utils.SensitiveUtils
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

    fun setHTTPCode(code: Int) {
        this.code = "http_$code"
    }

    fun sensitiveData() {
        this.code = SensitiveUtils.process(this.code)
        this.urlStr = SensitiveUtils.process(this.urlStr)
        this.msg = SensitiveUtils.process(this.msg)
        this.code = SensitiveUtils.processJWT(this.code)
        this.urlStr = SensitiveUtils.processJWT(this.urlStr)
        this.msg = SensitiveUtils.processJWT(this.msg)
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("underlying_error_code", this@SDKEvent.code)
            put("api_url", this@SDKEvent.urlStr)
            put("underlying_error_message", this@SDKEvent.msg)
            put("trace_id", traceId ?: "")
        }
    }
}
