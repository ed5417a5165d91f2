/*
 * Shared base for log adapters. log drops entities that the optional filter rejects, and
 * subclasses then build their output text through getLogMessage, which runs every interceptor on
 * the entity before formatting it.
 */
package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGLogDefaultFormat
import com.syvitia.util.log.format.IGGLogFormat
import com.syvitia.util.log.interceptor.IGGAccessKeyLogInterceptor
import com.syvitia.util.log.interceptor.IGGLogInterceptor

/**
 * 基础的log打印器
 * 输出过滤器、消息拦截器、格式化器初始化
 */
abstract class IGGBaseLogAdapter(
    val logformat: IGGLogFormat = IGGLogDefaultFormat(),
    var filter: IGGLogFilter? = null
) : IGGLogAdapter {

    /**
     * Starts with one IGGAccessKeyLogInterceptor, so each message formatted here passes through
     * it.
     */
    protected val interceptors = mutableListOf<IGGLogInterceptor>(IGGAccessKeyLogInterceptor())

    /**
     * 是否记录Log
     */
    protected fun isRecord(logEntity: IGGLogEntity) = filter?.onValid(logEntity) != false

    /**
     * 拦截转换获取需要打印的消息
     */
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

    /**
     * 实现, 通过过滤器
     * @param logEntity 日志实体
     */
    abstract fun logAfterFilter(logEntity: IGGLogEntity)
}
