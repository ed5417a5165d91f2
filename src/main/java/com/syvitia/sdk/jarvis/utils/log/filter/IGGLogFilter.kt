/*
 * A contract with a single method that returns a Boolean verdict on a log entity.
 */
package com.syvitia.sdk.jarvis.utils.log.filter

import com.syvitia.sdk.jarvis.utils.log.bean.IGGLogEntity

interface IGGLogFilter {

    fun onValid(logEntity: IGGLogEntity): Boolean
}
