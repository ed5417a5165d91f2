/*
 * Contract that every log output implements: it receives each log entity through log.
 */
package com.syvitia.util.log.adapter

import com.syvitia.util.log.bean.IGGLogEntity

interface IGGLogAdapter {
    /**
     * 打印日志
     */
    fun log(logEntity: IGGLogEntity)
}
