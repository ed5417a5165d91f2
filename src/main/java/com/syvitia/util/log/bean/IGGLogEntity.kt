/*
 * Holds one log record: the tag, message, logcat priority and optional throwable, plus its
 * creation time, thread name and a level derived from the priority.
 */
package com.syvitia.util.log.bean

import android.text.TextUtils
import java.util.Date

data class IGGLogEntity(
        var tag: String = "",
        var msg: String = "",
        val logcatType: Int,
        val throwable: Throwable? = null
) {

    val anchor: String = "IGGSDK"
    var date: Date = Date()
    var traceInfo: String = ""
    var packageName: String = ""
    var threadName: String = ""
    var logLevel: IGGLogLevel = IGGLogLevel.BASIC

    /**
     * Runs after the constructor properties are set. An empty tag becomes "DEFAULT", and any
     * exception thrown in this block is swallowed.
     */
    init {
        try {
            if (TextUtils.isEmpty(tag)) {
                tag = "DEFAULT"
            }
            packageName = ""
            traceInfo = ""
            threadName = Thread.currentThread().name
            logLevel = IGGLogLevel.createFromLogType(logcatType)
        } catch (e: Exception) {

        }
    }

    /**
     * Builds a new entity and copies the date, trace info, thread name and level into it.
     * packageName is not copied, so the copy keeps the empty value set in init.
     */
    fun clone(): IGGLogEntity {
        return IGGLogEntity(tag, msg, logcatType, throwable).apply {
            this.date = this@IGGLogEntity.date
            this.traceInfo = this@IGGLogEntity.traceInfo
            this.threadName = this@IGGLogEntity.threadName
            this.logLevel = this@IGGLogEntity.logLevel
        }
    }
}
