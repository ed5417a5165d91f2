/*
 * Holds one log record: tag, message, Android priority and optional throwable, plus creation time,
 * current thread name and a level derived from the priority. The init block fills in these
 * defaults and swallows any exception.
 */
package com.syvitia.sdk.jarvis.utils.log.bean

import android.text.TextUtils
import java.util.Date

data class IGGLogEntity(var tag: String = "", var msg: String = "", val logcatType: Int, val throwable: Throwable? = null) {
    val anchor = "IGGSDK"
    var date = Date()

    var traceInfo: String = ""
    var packageName: String = ""
    var threadName: String = ""

    var logLevel: IGGLogLevel = IGGLogLevel.BASIC

    init {
        try {
            // tag
            if (TextUtils.isEmpty(tag)) {
                tag = "DEFAULT"
            }
            packageName = ""
            traceInfo = ""
            threadName = Thread.currentThread().name
            // log level
            logLevel = IGGLogLevel.createFromLogType(logcatType)
        } catch (e: Exception) {
        }

    }

    fun clone(): IGGLogEntity {
        val result = IGGLogEntity(tag, msg, logcatType, throwable)
        // The copy's constructor re-runs init and stamps a fresh Date and thread name, so the
        // original's values are copied over afterwards.
        result.date = this.date
        result.traceInfo = this.traceInfo
        result.threadName = this.threadName
        result.logLevel = this.logLevel
        return result
    }
}
