package com.garbelix.sdk.apprating.service

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.apprating.GPCFeedbackResultListener

/**
 * Both calls report through listeners instead of return values.
 */
interface AppRatingService {

    /**
     * SDK 内部使用: the store the game is distributed through (/appdist/{gameId}/{distributor}).
     */
    fun requestDistributorAppStore(
        configuration: GPCConfiguration,
        gameId: String,
        distributor: String,
        listener: GPCAppRatingServiceListener
    )

    /**
     * 反馈信息
     */
    fun feedback(
        gid: String,
        userId: String,
        star: Int,
        type: String,
        content: String,
        listener: GPCFeedbackResultListener
    )
}
