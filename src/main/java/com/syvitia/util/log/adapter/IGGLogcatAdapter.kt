/*
 * Prints log entities to logcat, using the entity's logcatType as the priority along with its tag.
 * A system property equal to the app package name lets every entry through. Otherwise the filter
 * holds back entries below Log.INFO (4), such as DEBUG (3), unless LogUtils.isDebugMode() is true.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LogUtils
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import com.syvitia.util.log.format.IGGLogFormat
import com.syvitia.util.log.format.IGGLogcatFormat

/**
 * 控制台输出打印器
 * 检测当前日志可以打印后输出控制台
 */
class IGGLogcatAdapter(
    context: Context,
    logformat: IGGLogFormat
) : IGGBaseLogAdapter(logformat) {

    private val isSetSystemProperty: Boolean

    constructor(context: Context) : this(context, IGGLogcatFormat())

    init {
        // Read once at construction, so changing the property later does not affect this adapter;
        // a failed read counts as unset.
        isSetSystemProperty = try {
            val logsProp: String? = DeviceUtil.getSystemProperty(LOGCAT_PROPERTY)
            if (!TextUtils.isEmpty(logsProp) && logsProp.equals(DeviceUtil.getAppPackageName(context))) {
                true
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        filter = object : IGGLogFilter {
            override fun onValid(logEntity: IGGLogEntity): Boolean {
                if (isSetSystemProperty) {
                    return true
                }
                return if (logEntity.logcatType < 4) {
                    LogUtils.isDebugMode()
                } else true
            }
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        Log.println(logEntity.logcatType, logEntity.tag, getLogMessage(logEntity))
    }

    companion object {
        const val LOGCAT_PROPERTY = "log.tag.iggsdk.logcat"
    }
}
