/*
 * A contract for a hook that receives a log entity, may mutate it, and returns nothing.
 */
package com.syvitia.sdk.jarvis.utils.log.interceptor

import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity

interface IGGLogInterceptor {
    fun onIntercept(logEntity: IGGLogEntity)
}
