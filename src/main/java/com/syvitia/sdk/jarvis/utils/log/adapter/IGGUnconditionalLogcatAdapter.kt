/*
 * Writes log entities to logcat with a caller-supplied format and the same level rule as
 * IGGLogcatAdapter, but without the system property override: priorities below Log.INFO appear
 * only in debug mode, and all others always appear.
 */
package com.syvitia.sdk.jarvis.utils.log.adapter

import android.util.Log
import com.syvitia.sdk.jarvis.utils.JLogUtils
import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity
import com.syvitia.sdk.jarvis.utils.log.filter.IGGLogFilter
import com.syvitia.sdk.jarvis.utils.log.format.IGGLogFormat

class IGGUnconditionalLogcatAdapter(logformat: IGGLogFormat) : IGGBaseLogAdapter(logformat) {

    init {
        filter = object : IGGLogFilter {
            override fun onValid(logEntity: IGGLogEntity): Boolean {
                return if (logEntity.logcatType < Log.INFO) {
                    JLogUtils.isDebugMode()
                } else true
            }
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        Log.println(logEntity.logcatType, logEntity.tag, getLogMessage(logEntity))
    }
}
