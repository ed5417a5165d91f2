/*
 * Writes log entities to Android logcat under their own tag and priority. Verbose and debug
 * entries appear only in debug mode. The exception is when the system property named by
 * LOGCAT_PROPERTY held this app's package name when the adapter was built; then everything is
 * printed.
 */
package com.syvitia.sdk.jarvis.utils.log.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.jarvis.utils.JDeviceUtil
import com.syvitia.sdk.jarvis.utils.JLogUtils
import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity
import com.syvitia.sdk.jarvis.utils.log.filter.IGGLogFilter
import com.syvitia.sdk.jarvis.utils.log.format.IGGLogFormat
import com.syvitia.sdk.jarvis.utils.log.format.IGGLogcatFormat

class IGGLogcatAdapter : IGGBaseLogAdapter {
    private var isSetSystemProperty = false

    @JvmOverloads
    constructor(
        context: Context,
        logformat: IGGLogFormat = IGGLogcatFormat())
            : super(logformat) {

        try {
            // Read once here, so changing the property later has no effect on this instance, and
            // an exception leaves the override off.
            val logPermit = JDeviceUtil.getSystemProperty(LOGCAT_PROPERTY)
            if (!TextUtils.isEmpty(logPermit)) {
                if (logPermit == JDeviceUtil.getAppPackageName(context)) {
                    isSetSystemProperty = true
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        filter = object : IGGLogFilter {
            override fun onValid(logEntity: IGGLogEntity): Boolean {
                if (isSetSystemProperty) {
                    return true
                }

                // Log.VERBOSE (2) and Log.DEBUG (3) fall below Log.INFO (4) and depend on debug
                // mode; INFO, WARN and ERROR always pass.
                return if (logEntity.logcatType < Log.INFO) {
                    JLogUtils.isDebugMode()
                } else true
            }
        }
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        Log.println(logEntity.logcatType, logEntity.tag, getLogMessage(logEntity))
    }

    companion object {
        /**
         * 设置打印log时实现动态配置的system property.
         *
         * 值与应用包名相同时输出全部日志，例如：adb shell setprop log.tag.iggsdk.logcat <包名>
         */
        const val LOGCAT_PROPERTY = "log.tag.iggsdk.logcat"
    }
}
