/*
 * Formats a log entity as a timestamp, the tag in brackets and the message, appending the stack
 * trace when a throwable is present; level and anchor are left out.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity

import java.text.SimpleDateFormat
import java.util.Locale

class IGGQALogFormat : IGGLogFormat {

    override fun toFormatMessage(entity: IGGLogEntity): String {
        // Built per call because SimpleDateFormat holds mutable state and is not meant to be
        // shared across threads.
        val dateFormat = SimpleDateFormat(DATE_PATTERN, Locale.US)
        val date = dateFormat.format(entity.date)
        var msg = entity.msg

        entity.throwable?.run {
            try {
                msg = entity.msg + ":" + getStackTraceString(entity.throwable)
            } catch (ignore: Exception) {
            }
        }

        return String.format(
            "%s [%s]:%s",
            date,
            entity.tag,
            msg
        )
    }

    companion object {
        private const val DATE_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS"
    }
}
