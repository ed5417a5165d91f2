/*
 * Builds a "[anchor][thread]:message" line with any stack trace appended, leaving out the date,
 * level and tag.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity

class IGGLogcatFormat : IGGLogFormat {

    override fun toFormatMessage(entity: IGGLogEntity): String {

        var msg = entity.msg

        entity.throwable?.run {
            try {
                // If building the trace throws, msg keeps the plain entity message.
                msg = entity.msg + ":" + getStackTraceString(entity.throwable)
            } catch (ignore: Exception) {
            }
        }

        return String.format(
            "[%s][%s]:%s",
            entity.anchor,
            entity.threadName,
            msg
        )
    }
}
