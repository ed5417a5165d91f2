/*
 * Offers three rating actions for one distributor store. like opens that store and reports success
 * at once; feedback forwards the user's score, type and content to IGGAppRatingService with the
 * game and user ids from the compat proxy; getFeedbackWebPageURL builds a report page URL on the
 * spot. Only feedback makes a network request.
 */
package com.syvitia.sdk.apprating

import android.content.Context
import com.syvitia.sdk.error.IGGException

class IGGStarndardAppRating(private val distributorAppStore: IGGDistributorAppStore,
                            private val appRatingCompatProxy: IGGAppRatingCompatProxy) {
    private val appRatingService = IGGAppRatingService()

    fun like(context: Context, listener: IGGAppRatingResultListener) {
        // Success is reported as soon as openStore returns; whether the user actually rates is not
        // tracked.
        distributorAppStore.openStore(context)
        listener.onComplete(IGGException.noneException())
    }

    fun feedback(feedback: IGGAppRatingFeedback, listener: IGGFeedbackResultListener) {
        appRatingService.feedback(appRatingCompatProxy.gameId,
            appRatingCompatProxy.iggId,
            feedback.score,
            feedback.type,
            feedback.content,
            listener)
    }

    fun getFeedbackWebPageURL(listener: IGGFeedbackWebPageURLResultListener) {
        val urlPath = "https://report.example/score"
        val params = "?game_id=" + appRatingCompatProxy.gameId + "&signed_key=" + appRatingCompatProxy.accessKey
        // The listener is called synchronously with the game id and access key appended as they
        // are.
        listener.onComplete(IGGException.noneException(), urlPath + params)
    }
}
