/*
 * Declares the app rating service: a distributor app store lookup answered through
 * IGGAppRatingServiceListener, and scored feedback sent with an access token and answered through
 * IGGFeedbackResultListener.
 */
package com.syvitia.sdk.apprating.service

import com.syvitia.sdk.apprating.IGGFeedbackResultListener

interface AppRatingService {

    /**
     * SDK 内部使用
     */
    fun requestDistributorAppStore(
        gid: String,
        distributor: String,
        listener: IGGAppRatingServiceListener
    )

    /**
     * 反馈信息
     */
    fun feedback(
        gid: String,
        accessToken: String,
        score: Int,
        type: String,
        content: String,
        listener: IGGFeedbackResultListener
    )
}
