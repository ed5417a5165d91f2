/*
 * Rewrites an entity's message in place with JSensitiveUtils.process, except for messages that
 * begin with the mark_not_AccessKey prefix, which are left unchanged.
 */
package com.syvitia.sdk.jarvis.utils.log.interceptor

import com.syvitia.sdk.jarvis.utils.JSensitiveUtils
import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity

class IGGAccessKeyLogInterceptor : IGGLogInterceptor {

    override fun onIntercept(logEntity: IGGLogEntity) {
        if (logEntity.msg.startsWith("mark_not_AccessKey")) {
            return
        }
        logEntity.msg = JSensitiveUtils.process(logEntity.msg)
    }
}
