/*
 * Offers three rating flows on top of one store and one compat proxy. like opens the store and
 * reports success at once. feedback passes the proxy's game and IGG ids to AppRatingService.
 * getFeedbackWebPageURL asks the proxy for a web SSO token and builds the feedback page address
 * from it.
 */
package com.syvitia.sdk.apprating

import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.apprating.service.AppRatingService
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.utils.factory.MiscFactory

class IGGStandardAppRating(private val distributorAppStore: IGGDistributorAppStore, private val compatProxy: IGGAppRatingCompatProxy) {

    /**
     * Fetched once from the factory when the object is built.
     */
    private val appRatingService: AppRatingService = MiscFactory.getAppRatingService()

    fun like(context: Context, listener: IGGAppRatingResultListener) {
        distributorAppStore.openStore(context)
        // Always reports success, because openStore swallows its own launch errors.
        listener.onComplete(IGGException.noneException())
    }

    fun feedback(feedback: IGGAppRatingFeedback, listener: IGGFeedbackResultListener) {
        appRatingService.feedback(compatProxy.gameId, compatProxy.getIGGId(), feedback.score, feedback.type, feedback.content, listener)
    }

    fun getFeedbackWebPageURL(listener: IGGFeedbackWebPageURLResultListener) {
        compatProxy.getSSOTokenForWeb(object: IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {

            override fun onComplete(exception: IGGException, webSSOToken: String?) {

                // A null or empty token yields STATE_ERROR_FOR_SSO_TOKEN, which wraps the proxy's
                // exception as its cause, and an empty URL.
                if (TextUtils.isEmpty(webSSOToken)) {
                    val endException = IGGException.exception(IGGAppRatingErrorCode.STATE_ERROR_FOR_SSO_TOKEN, null, null, exception)
                    endException.printReadableUniqueCode()

                    listener.onComplete(endException, "")
                } else {
                    // For example, gameId 1001 and token abc give
                    // ...score?game_id=1001&sso_token=abc.
                    listener.onComplete(IGGException.noneException(), "https://report-info.example/score?game_id=${compatProxy.gameId}&sso_token=${webSSOToken}")
                }
            }


        })
    }
}
