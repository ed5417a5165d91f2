/*
 * Lets a log entity through based on the flowLog switch in the log module's profiling settings.
 */
package com.syvitia.util.log.filter

import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.log.bean.IGGLogEntity

class IGGFlowLogFilter : IGGLogFilter {

    companion object

    override fun onValid(logEntity: IGGLogEntity): Boolean {

        // When there is no flowLog config, every entity passes. Otherwise an entity passes only
        // when isOpen is true.
        return if (ModulesManager.logModule()?.profiling?.flowLog != null) {
            ModulesManager.logModule()?.profiling?.flowLog?.isOpen == true
        } else {
            true
        }
    }

}
