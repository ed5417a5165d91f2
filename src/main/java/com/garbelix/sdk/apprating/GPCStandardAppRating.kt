package com.garbelix.sdk.apprating

import android.content.Context
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory
import com.syvitia.sdk.apprating.IGGAppRatingFeedback

/**
 * Standard mode: the game shows its own rating dialog; a like opens the store at once, anything
 * else is sent as feedback.
 */
class GPCStandardAppRating(private val distributorAppStore: GPCDistributorAppStore, private val compatProxy: GPCAppRatingCompatProxy) {

    private val appRatingService: AppRatingService = MiscFactory.getAppRatingService()

    /**
     * Reports success right away, whether or not a store page actually opened.
     */
    fun like(context: Context, listener: GPCAppRatingResultListener) {
        distributorAppStore.openStore(context)
        listener.onComplete(GPCException.noneException())
    }

    /**
     * Score, type and content are passed unchanged, and the result goes straight to the listener.
     */
    fun feedback(feedback: IGGAppRatingFeedback, listener: GPCFeedbackResultListener) {
        // The ids are read from the proxy at send time; with the default proxy and no session
        // userId is empty.
        appRatingService.feedback(compatProxy.gameId, compatProxy.userId, feedback.score, feedback.type, feedback.content, listener)
    }
}
