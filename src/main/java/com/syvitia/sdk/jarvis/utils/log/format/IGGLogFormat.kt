/*
 * A shared contract for formatters, with a default helper that turns a throwable into printable
 * stack-trace text.
 */
package com.syvitia.sdk.jarvis.utils.log.format

import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

interface IGGLogFormat {

    fun toFormatMessage(entity: IGGLogEntity): String

    fun getStackTraceString(tr: Throwable?): String {
        if (tr == null) {
            return ""
        }

        var t: Throwable? = tr
        // Walks the whole cause chain, and an UnknownHostException anywhere in it suppresses the
        // trace entirely.
        while (t != null) {
            if (t is UnknownHostException) {
                return ""
            }
            t = t.cause
        }

        var sw = StringWriter()
        var pw = PrintWriter(sw)
        tr.printStackTrace(pw)
        // Flushing before reading the StringWriter ensures the full trace is in its buffer.
        pw.flush()
        return sw.toString()
    }
}
