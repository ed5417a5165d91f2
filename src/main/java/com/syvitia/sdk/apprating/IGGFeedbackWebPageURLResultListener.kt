/*
 * Callback that carries a feedback page URL, or an error with "".
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.error.IGGException

interface IGGFeedbackWebPageURLResultListener {
    fun onComplete(exception: IGGException, url: String);
}
