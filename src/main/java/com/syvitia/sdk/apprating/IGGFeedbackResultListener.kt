/*
 * Callback that carries the outcome of a feedback submission.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

interface IGGFeedbackResultListener {
    fun onComplete(exception: IGGException);
}
