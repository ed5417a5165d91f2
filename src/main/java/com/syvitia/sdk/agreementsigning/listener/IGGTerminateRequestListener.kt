/*
 * Callback for agreement termination, which reports its outcome only through an IGGException.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGTerminateRequestListener {
    fun onResponse(ex:IGGException)
}
