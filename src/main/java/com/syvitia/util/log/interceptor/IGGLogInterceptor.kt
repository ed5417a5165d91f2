/*
 * Hook that receives a log entity; implementations may change its fields in place.
 */
package com.syvitia.util.log.interceptor

import com.syvitia.util.log.bean.IGGLogEntity

interface IGGLogInterceptor {
    fun onIntercept(logEntity: IGGLogEntity)
}
