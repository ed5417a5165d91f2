/*
 * Supplies the shared pipeline for log adapters: log() first asks the optional filter, and only
 * entities it accepts reach the subclass's logAfterFilter. Subclasses then call getLogMessage to
 * run the interceptors on the entity and render it with the format.
 */
package com.syvitia.sdk.jarvis.utils.log.adapter

import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity
import com.syvitia.sdk.jarvis.utils.log.filter.IGGLogFilter
import com.syvitia.sdk.jarvis.utils.log.format.IGGLogDefaultFormat
import com.syvitia.sdk.jarvis.utils.log.format.IGGLogFormat
import com.syvitia.sdk.jarvis.utils.log.interceptor.IGGAccessKeyLogInterceptor
import com.syvitia.sdk.jarvis.utils.log.interceptor.IGGJWTLogInterceptor
import com.syvitia.sdk.jarvis.utils.log.interceptor.IGGLogInterceptor

abstract class IGGBaseLogAdapter(
    val logformat: IGGLogFormat = IGGLogDefaultFormat(),
    var filter: IGGLogFilter? = null) : IGGLogAdapter {

    /**
     * Built once per adapter with two interceptors, which are applied in this order to every
     * formatted message.
     */
    protected val interceptors: List<IGGLogInterceptor> = mutableListOf(IGGAccessKeyLogInterceptor(), IGGJWTLogInterceptor())

    protected fun isRecord(logEntity: IGGLogEntity) : Boolean {
        // With no filter set, every entity is recorded.
        return filter?.onValid(logEntity) ?: true
    }

    protected fun getLogMessage(logEntity: IGGLogEntity): String {
        interceptors.forEach {
            it.onIntercept(logEntity)
        }

        return logformat.toFormatMessage(logEntity)
    }

    override fun log(logEntity: IGGLogEntity) {
        if (!isRecord(logEntity)) {
            return
        }

        logAfterFilter(logEntity)
    }

    abstract fun logAfterFilter(logEntity: IGGLogEntity)
}
