package com.garbelix.sdk.apprating

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.apprating.bean.GPCAppRatingMode
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.apprating.service.GPCAppRatingServiceListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory

/**
 * App rating in the mode the primary app config gives; the mode is fixed at construction.
 */
class GPCAppRating(private val appRatingStatus: GPCAppRatingStatus) {
    /**
     * Taken once at construction from MiscFactory and reused for every review request.
     */
    private val appRatingService: AppRatingService = MiscFactory.getAppRatingService()
    private var proxy: GPCAppRatingCompatProxy = GPCAppRatingDefaultCompatProxy()

    /**
     * The proxy is read when the request starts and again in the callback, so set it before
     * requestReview.
     */
    fun setCompatProxy(proxy: GPCAppRatingCompatProxy) {
        this.proxy = proxy
    }

    interface GPCRequestReviewListener {
        fun onDisabled(appRatingStatus: GPCAppRatingStatus)

        fun onError(exception: GPCException)

        fun onStandardModeEnabled(standardAppRating: GPCStandardAppRating)

        fun onMinimizedModeEnabled(minimizedAppRating: GPCMinimizedAppRating)
    }

    /**
     * A disabled mode returns at once without any request; otherwise the distributor store is
     * looked up and handed out in the standard or minimized form. A missing store is an error.
     */
    fun requestReview(listener: GPCRequestReviewListener) {
        if (appRatingStatus.mode == GPCAppRatingMode.Disable) {
            listener.onDisabled(appRatingStatus)
            return
        }
        appRatingService.requestDistributorAppStore(GPCConfigurationManager.sharedInstance().configuration(),
                proxy.gameId, "", object : GPCAppRatingServiceListener {
            override fun onResponse(error: GPCException, appStore: GPCDistributorAppStore?) {
                // Both a clear error and a non-null store are needed; an error-free reply with a
                // null store still goes to onError.
                if (!error.isOccurred && appStore != null) {
                    if (appRatingStatus.mode == GPCAppRatingMode.Standard) {
                        listener.onStandardModeEnabled(GPCStandardAppRating(appStore, proxy))
                    } else {
                        listener.onMinimizedModeEnabled(GPCMinimizedAppRating(appStore))
                    }
                } else {
                    listener.onError(error)
                }
            }
        })
    }
}
