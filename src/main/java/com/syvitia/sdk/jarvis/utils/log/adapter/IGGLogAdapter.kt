/*
 * Single entry point through which a log entity is handed to an output.
 */
package com.syvitia.sdk.jarvis.utils.log.adapter

import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity

interface IGGLogAdapter {
    fun log(logEntity: IGGLogEntity)
}
