/*
 * Receives the outcome of AppRatingService.feedback calls.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.error.GPCException

interface GPCFeedbackResultListener {
    fun onComplete(exception: GPCException)
}
