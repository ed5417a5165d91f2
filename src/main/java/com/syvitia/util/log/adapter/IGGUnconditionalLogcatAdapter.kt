/*
 * Writes every entity passed to logAfterFilter straight to logcat with its own priority and tag,
 * using getLogMessage for the text.
 */
package com.syvitia.util.log.adapter

import android.util.Log
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.format.IGGLogFormat

class IGGUnconditionalLogcatAdapter(logformat: IGGLogFormat) : IGGBaseLogAdapter(logformat) {

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        Log.println(logEntity.logcatType, logEntity.tag, getLogMessage(logEntity))
    }


}
