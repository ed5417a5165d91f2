/*
 * Renders an entity as one line: a millisecond timestamp, then the anchor, level name and tag in
 * brackets, then the message.
 */
package com.syvitia.sdk.jarvis.utils.log.format

import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity
import java.text.SimpleDateFormat
import java.util.Locale

class IGGLogDefaultFormat : IGGLogFormat {

    override fun toFormatMessage(entity: IGGLogEntity): String {
        // A new formatter is built on every call, since SimpleDateFormat instances are not
        // thread-safe.
        val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US)
        val format = formatter.format(entity.date)
        var msg = entity.msg
        if (entity.throwable != null) {
            try {
                msg += ":" + getStackTraceString(entity.throwable)
            } catch (ignore: Exception) {
            }
        }
        // For example, tag Net, level IMPORTANT and message ok produce "<time>
        // [IGGSDK][IMPORTANT][Net]:ok".
        return String.format("%s [%s][%s][%s]:%s", format, entity.anchor, entity.logLevel.levelName, entity.tag, msg)
    }
}
