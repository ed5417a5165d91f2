/*
 * Forwards entities accepted by IGGQAFilter to a single listener as the tag plus the formatted
 * message. With no listener set, the safe call skips the arguments, so entries are dropped without
 * being formatted.
 */
package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGQAFilter
import com.syvitia.util.log.format.IGGLogFormat

/**
 *
 * QA打印器
 * 只记录关键数据后回调给调用者
 */
class IGGQALogAdapter(
    logformat: IGGLogFormat
) : IGGBaseLogAdapter(logformat) {

    interface IGGLogListener {
        fun onLog(logType: String, message: String)
    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        logListener?.onLog(logEntity.tag, getLogMessage(logEntity))
    }

    companion object {
        /**
         * Held in the companion object, so one listener is shared by every instance and each set
         * call replaces it.
         */
        private var logListener: IGGLogListener? = null

        fun setIGGLogListener(logListener: IGGLogListener?) {
            this.logListener = logListener
        }

        const val TAG_HTTP = "_HTTP_"
        const val TAG_ACCOUNT = "_ACCOUNT_"
        const val TAG_PAY = "_PAY_"
        const val TAG_FLOW = "_Flow_"
    }

    init {
        filter = IGGQAFilter()
    }
}
