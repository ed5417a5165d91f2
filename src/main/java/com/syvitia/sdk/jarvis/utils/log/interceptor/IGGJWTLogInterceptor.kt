/*
 * Rewrites an entity's message in place with JSensitiveUtils.processJWT, except for messages that
 * begin with mark_not_JWT, which are left unchanged.
 */
package com.syvitia.sdk.jarvis.utils.log.interceptor

import com.syvitia.sdk.jarvis.utils.JSensitiveUtils
import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity

class IGGJWTLogInterceptor : IGGLogInterceptor {
    override fun onIntercept(logEntity: IGGLogEntity) {
        if (logEntity.msg.startsWith("mark_not_JWT")) {
            return
        }
        logEntity.msg = JSensitiveUtils.processJWT(logEntity.msg)
    }
}
