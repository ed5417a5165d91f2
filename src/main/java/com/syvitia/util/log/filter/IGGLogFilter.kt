/*
 * Returns true when the given entity should be passed on.
 */
package com.syvitia.util.log.filter

import com.syvitia.util.log.bean.IGGLogEntity

interface IGGLogFilter {

    fun onValid(logEntity: IGGLogEntity): Boolean
}
