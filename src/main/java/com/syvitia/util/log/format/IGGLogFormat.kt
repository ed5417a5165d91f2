/*
 * Contract for turning a log entity into a string, plus a shared helper that renders a throwable's
 * stack trace for implementations to append.
 */
package com.syvitia.util.log.format

import com.syvitia.util.log.bean.IGGLogEntity

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

interface IGGLogFormat {
    fun toFormatMessage(entity: IGGLogEntity): String

    // Returns an empty string when any cause in the chain is an UnknownHostException
    fun getStackTraceString(tr: Throwable?): String {
        if (tr == null) {
            return ""
        }
        var t: Throwable? = tr
        // Checks tr itself and every cause below it, so a network lookup failure wrapped in
        // another exception still yields an empty string.
        while (t != null) {
            if (t is UnknownHostException) {
                return ""
            }
            t = t.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        tr.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
}
