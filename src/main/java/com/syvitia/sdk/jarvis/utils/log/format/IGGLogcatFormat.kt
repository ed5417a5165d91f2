/*
 * Builds the logcat line: anchor and thread name in brackets, then the message, with any stack
 * trace appended after a colon; it has no timestamp, level or tag.
 */
package com.syvitia.sdk.jarvis.utils.log.format

import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity

class IGGLogcatFormat : IGGLogFormat {

    override fun toFormatMessage(entity: IGGLogEntity): String {
        var msg = entity.msg
        if (entity.throwable != null) {
            try {
                msg += ":" + getStackTraceString(entity.throwable)
            } catch (ignore: Exception) {
            }
        }
        return String.format("[%s][%s]:%s", entity.anchor, entity.threadName, msg)
    }
}
