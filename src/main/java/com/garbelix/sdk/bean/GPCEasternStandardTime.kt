/*
 * Keeps one instant in three forms, filled by one of the init methods: whole seconds, a Date, and
 * a yyyy-MM-dd HH:mm:ss text at the fixed GMT-5 offset. The setters are private, so only those
 * methods change the values. When a string cannot be parsed the methods only log, and whatever
 * values were there before stay unchanged. The fixed offset has no daylight saving shift.
 */
package com.garbelix.sdk.bean

import com.garbelix.util.LogUtils

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * @property timestamp，秒
 * @property dateValue，timestamp的值
 * @property stringValue，dateValue的string格式
 */
class GPCEasternStandardTime : Serializable {
    var timestamp: Long? = null
        private set
    var dateValue: Date? = null
        private set
    var stringValue: String? = null
        private set

    /**
     * 以秒为单位
     * @param timestamp
     */
    fun initWithTimestampOfSecond(timestamp: Long) {
        this.timestamp = timestamp
        // Converts seconds to the milliseconds Date expects; a timestamp of 0 gives the text
        // 1969-12-31 19:00:00.
        dateValue = Date(timestamp * 1000)
        stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue!!)
    }

    /**
     * 支持有秒和没秒的时间格式。
     * @param dateStr FORMAT_WITH_SECOND or FORMAT_WITHOUT_SECOND
     */
    fun initFromString(dateStr: String) {
        val date = generatorDate(dateStr)
        if (date != null) {
            // The input is read at GMT-5, so 2020-01-01 00:00 gives 1577854800.
            timestamp = getTimestampOfSecond(date)
            dateValue = date
            stringValue = DATE_FORMAT_WITH_SECOND.format(date)
        }
    }

    /**
     * 支持自定义时间格式
     * @param dateStr
     * @param dateFormatStr
     */
    fun initFromString(dateStr: String, dateFormatStr: String) {
        try {
            // This format keeps the device's default time zone, while stringValue is written at
            // GMT-5, so the two texts can differ.
            val date = SimpleDateFormat(dateFormatStr, Locale.US).parse(dateStr)
            if (date != null) {
                timestamp = getTimestampOfSecond(date)
                dateValue = date
                stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue!!)
            } else {
                LogUtils.e(TAG, "Please checking date format is $dateFormatStr.format is valid.")
            }
        } catch (e: ParseException) {
            LogUtils.e(TAG, "Please checking date format is $dateFormatStr.", e)
        } catch (e: Exception) {
            // Catches the IllegalArgumentException that a bad pattern throws in the
            // SimpleDateFormat constructor.
            LogUtils.e(TAG, "Please checking $dateFormatStr is valid.", e)
        }
    }

    override fun toString(): String {
        return "GPCEasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }

    private fun generatorDate(dateStr: String): Date? {
        var date: Date? = null
        try {
            date = DATE_FORMAT_WITH_SECOND.parse(dateStr)
        } catch (e: ParseException) {
            try {
                // Only reached when the seconds format fails, for example on a minute-only text;
                // its stringValue then ends in :00.
                date = DATE_FORMAT_WITHOUT_SECOND.parse(dateStr)
            } catch (e1: ParseException) {
                LogUtils.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e1)
                return null
            }
        }
        return date
    }

    private fun getTimestampOfSecond(date: Date): Long {
        // Integer division drops the milliseconds, so 1500 ms gives 1.
        return date.time / 1000
    }

    companion object {
        val TAG = "GPCEasternStandardTime"
        val FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
        val FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"
        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }
}
