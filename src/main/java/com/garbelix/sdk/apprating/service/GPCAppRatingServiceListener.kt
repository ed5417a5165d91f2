package com.garbelix.sdk.apprating.service

import com.garbelix.sdk.apprating.GPCDistributorAppStore
import com.garbelix.sdk.error.GPCException

/**
 * The error is non-null even on success; appStore is null on failure.
 */
interface GPCAppRatingServiceListener {
    fun onResponse(error: GPCException, appStore: GPCDistributorAppStore?)
}
