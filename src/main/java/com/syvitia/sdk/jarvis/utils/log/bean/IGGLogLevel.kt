/*
 * Groups Android log priorities into three levels, whose levelName is printed by the default
 * format.
 */
package com.syvitia.sdk.jarvis.utils.log.bean

import android.util.Log

enum class IGGLogLevel(val levelName: String) {
    // 基本
    BASIC("BASIC"),
    // 重要
    IMPORTANT("IMPORTANT"),
    // 关键
    CRUCIAL("CRUCIAL");

    companion object {
        fun createFromLogType(logType: Int): IGGLogLevel {
            // Any other priority is treated as CRUCIAL, the same as ERROR and ASSERT; for example,
            // Log.DEBUG (3) gives BASIC and Log.WARN (5) gives IMPORTANT.
            return when (logType) {
                Log.VERBOSE, Log.DEBUG -> BASIC
                Log.INFO, Log.WARN -> IMPORTANT
                Log.ERROR, Log.ASSERT -> CRUCIAL
                else -> CRUCIAL
            }
        }
    }

}
