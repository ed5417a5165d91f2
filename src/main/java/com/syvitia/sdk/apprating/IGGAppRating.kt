/*
 * Chooses how to offer an app review, based on the rating status given at construction. In Disable
 * mode the listener is answered at once and no request is made. Otherwise the distributor app
 * store is fetched with the proxy's game id and wrapped in either a standard or a minimized rating
 * object. The proxy starts as the default one and may be replaced.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.apprating.bean.IGGAppRatingMode
import com.syvitia.sdk.apprating.bean.IGGAppRatingStatus
import com.syvitia.sdk.apprating.service.AppRatingService
import com.syvitia.sdk.apprating.service.IGGAppRatingServiceListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.utils.factory.MiscFactory

class IGGAppRating(private val appRatingStatus: IGGAppRatingStatus) {
    private val appRatingService: AppRatingService = MiscFactory.getAppRatingService()
    /**
     * Never null in practice, because init assigns the default proxy and the setter accepts only
     * non-null values; the later proxy!! calls rely on this.
     */
    private var proxy: IGGAppRatingCompatProxy? = null

    init {
        proxy = IGGAppRatingDefaultCompatProxy()
    }

    /**
     * The proxy is read when the request is sent and again inside the callback, so replace it
     * before calling requestReview.
     */
    fun setCompatProxy(proxy: IGGAppRatingCompatProxy) {
        this.proxy = proxy
    }

    interface IGGAppRatingListener {
        fun onFinish(exception: IGGException, appStore: IGGDistributorAppStore?)
    }

    /**
     * Passes an empty string as the IGG id.
     */
    private fun getDistributorAppStore(listener: IGGAppRatingListener) {
        getDistributorAppStore("", listener)
    }

    private fun getDistributorAppStore(iggId: String, listener: IGGAppRatingListener) {
        appRatingService.requestDistributorAppStore(proxy!!.gameId, iggId, object : IGGAppRatingServiceListener {
            override fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?) {
                listener.onFinish(exception, appStore)
            }
        })
    }

    interface IGGRequestReviewListener {
        fun onDisabled(appRatingStatus: IGGAppRatingStatus)

        fun onError(exception: IGGException)

        fun onStandardModeEnabled(standardAppRating: IGGStandardAppRating)

        fun onMinimizedModeEnabled(minimizedAppRating: IGGMinimizedAppRating)
    }

    fun requestReview(listener: IGGRequestReviewListener) {
        if (appRatingStatus.mode == IGGAppRatingMode.Disable) {
            listener.onDisabled(appRatingStatus)
        } else {
            getDistributorAppStore(object : IGGAppRatingListener {
                override fun onFinish(exception: IGGException, appStore: IGGDistributorAppStore?) {
                    // A response that has no exception but a null app store still goes to onError.
                    if (!exception.isOccurred() && appStore != null) {
                        // Any mode other than Disable and Standard falls through to the minimized
                        // rating, which does not receive the proxy.
                        if (appRatingStatus.mode == IGGAppRatingMode.Standard) {
                            listener.onStandardModeEnabled(IGGStandardAppRating(appStore, proxy!!))
                        } else {
                            listener.onMinimizedModeEnabled(IGGMinimizedAppRating(appStore))
                        }
                    } else {
                        listener.onError(exception)
                    }
                }
            })
        }
    }
}
