/*
 * Turns a log entity into one text line: a timestamp, then anchor, level name and tag in brackets,
 * then the message with any stack trace appended after a colon.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity

import java.text.SimpleDateFormat
import java.util.Locale

internal class IGGLogDefaultFormat : IGGLogFormat {

    override fun toFormatMessage(entity: IGGLogEntity): String {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // is not meant to be shared across threads.
        val dateFormat = SimpleDateFormat(DATE_PATTERN, Locale.US)
        val date = dateFormat.format(entity.date)
        var msg = entity.msg

        entity.throwable?.run {
            try {
                // For example, msg "fail" with an UnknownHostException cause becomes "fail:",
                // because the helper returns an empty trace.
                msg = entity.msg + ":" + getStackTraceString(entity.throwable)
            } catch (ignore: Exception) {
            }
        }

        return String.format(
            "%s [%s][%s][%s]:%s",
            date,
            entity.anchor,
            entity.logLevel.levelName,
            entity.tag,
            msg
        )
    }

    companion object {
        private const val DATE_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS"
    }
}
