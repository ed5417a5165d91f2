/*
 * Carries a user's compliance flags, real-name settings and a millisecond timestamp, and checks
 * that timestamp against an allowed daily time window. Call setTimestamp before checkViolation,
 * because the field starts at 0. checkViolation turns the start and end text into minutes of the
 * day. It reports a violation when the local clock time falls outside that window, and a window
 * ending before it starts wraps past midnight.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.util.LogUtils

import java.util.Calendar
import java.util.Date

/**
 * @property realNameVerificationResult 实名认证
 * @property isGuestRestrictEnable 防沉迷
 * @property isMinorsRestrictEnable 防沉迷
 */
class IGGComplianceStatus {

    var isMinorsRestrictEnable = false
    var isGuestRestrictEnable = false

    var realNameVerificationResult: IGGRealNameVerificationResult? = null

    //是否启用实名认证
    var isRealNameVerficationEnable = false

    //实名认证模式
    var realNameVerficationMode = RealnameMode.MODE_FORCE

    // 用户时间戳，毫秒
    internal var timestamp = 0L

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    /**
     * 检测是否违反时间限制
     */
    fun checkViolation(time: IGGComplianceTimeRestriction?): Boolean {

        if (time == null) {
            LogUtils.d("IGGCompliance", "Unlimit time.")
            return false   //无时间限制，不违规
        }
        //不在允许的时间段内即违规
        return !isWithinAllowedTime(time.start, time.end, timestamp)
    }

    /**
     * 检查用户时间是否在起始与结束时间之间（支持跨天）
     * @param startTimeString   起始时间
     * @param endTimeString     结束时间
     * @param userTimestamp     用户时间戳 时间戳毫秒
     * @return 在时间段内返回true，解析失败返回false
     */
    private fun isWithinAllowedTime(
        startTimeString: String,
        endTimeString: String,
        userTimestamp: Long
    ): Boolean {
        // Clock time is read in the device's default zone; 21:30 gives 1290 minutes.
        val userCalendar = Calendar.getInstance()
        userCalendar.time = Date(userTimestamp)
        val timeNowInMinute =
            userCalendar.get(Calendar.HOUR_OF_DAY) * 60 + userCalendar.get(Calendar.MINUTE)
        val startTimeInMinute: Int
        val endTimeInMinute: Int
        try {
            startTimeInMinute = minutesOfDay(startTimeString)
            endTimeInMinute = minutesOfDay(endTimeString)
        } catch (e: NumberFormatException) {
            LogUtils.e(TAG, "", e)
            return false
        }
        // A -1 from minutesOfDay, like a NumberFormatException, gives false, so checkViolation
        // then reports a violation.
        if (startTimeInMinute >= 0 && endTimeInMinute >= 0) {
            // An end at or before the start wraps midnight: 22:00–06:00 (1320–360) accepts 23:00
            // (1380) and 05:00 (300) but not 12:00 (720). Equal ends allow the whole day.
            if (endTimeInMinute <= startTimeInMinute) {
                if (timeNowInMinute >= 0 && endTimeInMinute >= timeNowInMinute) {
                    return true
                }
                if (startTimeInMinute <= timeNowInMinute && timeNowInMinute <= 1440) {
                    return true
                }
            } else if (startTimeInMinute <= timeNowInMinute && endTimeInMinute >= timeNowInMinute) {
                return true
            }
        }
        return false
    }

    /**
     * 将时间解析为一天内的分钟
     * @param time 格式为 time=\"00:00\"
     * @return 失败返回-1
     */
    private fun minutesOfDay(time: String): Int {
        val timeList = time.split(":")
        if (timeList.size != 2) {
            return -1
        }
        // Hours up to 24 and minutes up to 60 pass, so 24:60 gives 1500.
        val hour = timeList[0].toInt()
        if (hour < 0 || hour > 24) {
            return -1
        }
        val minute = timeList[1].toInt()
        if (minute < 0 || minute > 60) {
            return -1
        }
        return hour * 60 + minute
    }

    /**
     * 实名认证模式:
     * graceful  优雅模式， 强制模式
     */
    enum class RealnameMode {
        MODE_GRACEFULLY, MODE_FORCE;

        companion object {
            /**
             * Only the exact lowercase text "force" gives MODE_FORCE; any other text gives
             * MODE_GRACEFULLY.
             */
            fun getMode(mode: String): RealnameMode {
                if ("force" == mode) {
                    return MODE_FORCE
                }
                return MODE_GRACEFULLY
            }
        }
    }

    companion object {
        const val TAG = "IGGComplianceStatus"
    }
}
