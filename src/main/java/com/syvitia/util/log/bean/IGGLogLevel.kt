/*
 * Groups Android logcat priorities into three severity levels.
 */
package com.syvitia.util.log.bean

import android.util.Log

enum class IGGLogLevel(val levelName: String) {
    BASIC("BASIC"),
    IMPORTANT("IMPORTANT"),
    CRUCIAL("CRUCIAL");



    companion object {

        /**
         * Debug and verbose map to BASIC, and info and warn map to IMPORTANT. Error, assert and
         * any unrecognised value map to CRUCIAL.
         */
        fun createFromLogType(logType: Int): IGGLogLevel {
            return when(logType){
                Log.DEBUG,Log.VERBOSE->BASIC
                Log.INFO,Log.WARN->IMPORTANT
                Log.ERROR,Log.ASSERT->CRUCIAL
                else-> CRUCIAL
            }
        }
    }
}
