/*
 * Callback for the distributor app store lookup; it receives an error object and a possibly null
 * store.
 */
package com.syvitia.sdk.apprating.service

import com.syvitia.sdk.apprating.IGGDistributorAppStore
import com.syvitia.sdk.error.IGGException

interface IGGAppRatingServiceListener {

    /**
     * 请求分发器的数据
     */
    fun onResponse(error: IGGException, appStore: IGGDistributorAppStore?)
}
