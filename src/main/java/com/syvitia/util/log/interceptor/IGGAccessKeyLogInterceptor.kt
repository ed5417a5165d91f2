/*
 * Replaces each entity's message in place with the JSensitiveUtils.process output, unless the
 * message begins with the opt-out marker.
 */
package com.syvitia.util.log.interceptor

import com.syvitia.sdk.jarvis.utils.JSensitiveUtils
import com.syvitia.util.log.bean.IGGLogEntity

internal class IGGAccessKeyLogInterceptor : IGGLogInterceptor {
    override fun onIntercept(logEntity: IGGLogEntity) {
        //mark_not_AccessKey 标记的表示不需要过滤access key。
        if (logEntity.msg.startsWith("mark_not_AccessKey")) return
        // Writes back into the entity, so whatever handles it next sees the processed text.
        logEntity.msg = JSensitiveUtils.process(logEntity.msg)
    }
}
